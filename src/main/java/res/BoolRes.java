package res;

public abstract class BoolRes {
	public static int allowRotation = R.bool.allowRotation;
}
