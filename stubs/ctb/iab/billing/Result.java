// Stand-in for the outside in-app billing library (no registry serves it):
// the outcome of a billing call, a response code and a message.
package ctb.iab.billing;

public class Result {

	private final int response;
	private final String message;

	public Result(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	/** Response 0 is success; every other code is a failure. */
	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "Result: " + response + " (" + message + ")";
	}
}
