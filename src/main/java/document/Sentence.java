package document;

public class Sentence {
}
