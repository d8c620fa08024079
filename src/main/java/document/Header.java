package document;

public class Header {
}
