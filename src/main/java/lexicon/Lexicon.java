package lexicon;

public class Lexicon {
}
