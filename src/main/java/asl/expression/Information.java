package asl.expression;

public class Information {
}
