package evveRo;

public class Analysis {
}
