package function.classifier.conceptmodel;

public class BNCaseRelation extends asl.expression.form.sentence.RelSent {
}
