package parse.sentence;

public class Chart {
}
