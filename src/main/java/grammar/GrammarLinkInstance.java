package grammar;

public class GrammarLinkInstance {
}
