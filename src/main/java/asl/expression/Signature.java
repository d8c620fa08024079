package asl.expression;

public class Signature {
}
