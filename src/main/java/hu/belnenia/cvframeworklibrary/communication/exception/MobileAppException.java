package hu.belnenia.cvframeworklibrary.communication.exception;

/**
 * An error of the app or of a backend call, posted on the EventBus or thrown to the presenter.
 * A Java bean, so callers may use the property and the getter/setter forms alike.
 */
public class MobileAppException extends RuntimeException {
    private String fault;
    private String userMessage;
    private String technicalMessage;
    private boolean inputFieldInlineError;

    public String getFault() { return fault; }

    public void setFault(String fault) { this.fault = fault; }

    public String getUserMessage() { return userMessage; }

    public void setUserMessage(String userMessage) { this.userMessage = userMessage; }

    public String getTechnicalMessage() { return technicalMessage; }

    public void setTechnicalMessage(String technicalMessage) { this.technicalMessage = technicalMessage; }

    public boolean isInputFieldInlineError() { return inputFieldInlineError; }

    public void setInputFieldInlineError(boolean inputFieldInlineError) { this.inputFieldInlineError = inputFieldInlineError; }
}
