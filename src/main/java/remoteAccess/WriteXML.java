package remoteAccess;

public class WriteXML {
}
