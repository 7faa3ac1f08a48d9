/*
 * Checked exception for the PL2303 code. Its four constructors pass message and cause straight to
 * Exception.
 */
package otg.pl2303hxa;

/**
 * 异常类
 *
 */
public class PL2303Exception extends Exception {

	private static final long serialVersionUID = -1994767580891240702L;

	public PL2303Exception() {
		super();
	}

	public PL2303Exception(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public PL2303Exception(String detailMessage) {
		super(detailMessage);
	}

	public PL2303Exception(Throwable throwable) {
		super(throwable);
	}

}
