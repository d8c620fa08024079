package asl;

public class KB {
}
