package asl.expression.term;

/**
 * A logical function term: a term built by applying a function to other terms. Term.match
 * compares two of them structurally.
 */
public class LFuncTerm extends Term {
}
