package parse.sentence;

public class Phrase {
}
