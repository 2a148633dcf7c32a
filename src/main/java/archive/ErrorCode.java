/*
 * Enumerates download failure kinds, each carrying a display message through its public field.
 */
package archive;

public enum ErrorCode{
	
	NONE("none"),
	NO_INTERNET_CONNECTION("No internet Connection"),
	GENERAL("No SD CARD"),
	HTTP_ERROR("HTTP ERROR"),
	CLIENT_PROTOCOL_EXCEPTION("Lost server connection");
	
	
	public String message;
	private ErrorCode(String msg){
		message=msg;
	}

}
