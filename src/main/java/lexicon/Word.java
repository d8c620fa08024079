package lexicon;

public class Word {
}
