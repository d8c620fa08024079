package knowledge.temporality;

public class DateState {
}
