package function.classifier.conceptmodel;

public class BNStateInstance {
}
