package asl.expression.term;

public class GraphNode extends asl.expression.term.ObjConstant {
}
