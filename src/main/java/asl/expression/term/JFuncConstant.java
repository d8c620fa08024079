package asl.expression.term;

/**
 * A constant that names a Java function, such as a classifier that instantiates a type
 * (TypeConstant.jFuncConstant).
 */
public class JFuncConstant extends Constant {
}
