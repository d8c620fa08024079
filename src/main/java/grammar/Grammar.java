package grammar;

public class Grammar {
}
