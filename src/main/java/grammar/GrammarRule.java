package grammar;

public class GrammarRule {
}
