package asl.expression.term;

public class UserObject extends asl.expression.term.Term {
}
