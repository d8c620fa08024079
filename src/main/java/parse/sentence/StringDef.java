package parse.sentence;

public class StringDef {
}
