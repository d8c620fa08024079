package fenneNo;

public class FenneNo {
}
