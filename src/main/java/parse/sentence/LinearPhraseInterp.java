package parse.sentence;

public class LinearPhraseInterp {
}
