package document;

public class XMLFinding {
}
