package tokenizer;

public class Token {
}
