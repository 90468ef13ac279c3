package ru.obvonex.drivers10.fptr;

/**
 * Stand-in for the ATOL fiscal register driver's IFptr interface (vendor SDK, not served by any
 * registry). Written from the calls in atol/AtolUtils.java: a call sets numbered input parameters
 * with setParam, runs one method that returns 0 on success or -1 on failure, and then reads
 * numbered output parameters back with getParam*. errorCode and errorDescription tell why the last
 * method failed. Fptr is the implementation.
 */
public interface IFptr {

    boolean isOpened();

    int open();

    int close();

    int setSettings(String settings);

    String getSettings();

    int errorCode();

    String errorDescription();

    int resetError();

    void setParam(int paramId, int value);

    void setParam(int paramId, long value);

    void setParam(int paramId, double value);

    void setParam(int paramId, boolean value);

    void setParam(int paramId, String value);

    void setParam(int paramId, byte[] value);

    long getParamInt(int paramId);

    boolean getParamBool(int paramId);

    String getParamString(int paramId);

    byte[] getParamByteArray(int paramId);

    int readDeviceSetting();

    int writeDeviceSetting();

    int queryData();

    int fnQueryData();

    int processJson();

    int operatorLogin();

    int openShift();

    int report();

    int cashIncome();

    int cashOutcome();

    int openReceipt();

    int registration();

    int payment();

    int closeReceipt();

    int cancelReceipt();

    int checkDocumentClosed();

    int continuePrint();

    int parseMarkingCode();

    int utilFormTlv();

    int beginMarkingCodeValidation();

    int getMarkingCodeValidationStatus();

    int cancelMarkingCodeValidation();

    int acceptMarkingCode();

    int declineMarkingCode();

    int clearMarkingCodeValidationResult();
}
