package grammar;

public class GrammarRuleComponent {
}
