/*
 * Maps an integer operation code to an operation type, builds a request Bundle and returns the
 * payment application's answer as six strings. PassOperation puts only non-empty inputs into the
 * Bundle, attaches the stored RqUID where isNeedRqUID asks for it, then calls sendAndWait with a
 * timeout of 600. Failures do not throw; they come back as local status codes 996, 997 or 998 with
 * empty result fields.
 */
package com.veldenia.zposapi;

import android.content.Context;
import android.os.Bundle;

import com.veldenia.zposextlib.ipc.OperationType;
import com.veldenia.zposlogerapi.ZLog;

import java.io.IOException;
import java.util.UUID;

/**
 * Passes operations to the card payment application and returns their results.
 */
public class Operation extends BaseOperation {
    /**
     * Shared instance; mOperationType is a field on it, so each PassOperation call through
     * INSTANCE overwrites the type left by the previous call.
     */
    public static final Operation INSTANCE = new Operation();

    private OperationType mOperationType;

    /**
     * @param context       Контекст вызова
     * @param operationCode Код операции (0..5)
     * @param amt           Сумма операции
     * @param trnRefId      Идентификатор транзакции
     * @param cati          Значение CATI
     * @return массив: код статуса, описание, TrnRefId, CATI, чек, банк
     */
    public String[] PassOperation(Context context, int operationCode, double amt, String trnRefId, String cati) {
        // Create the container for response parameters
        String responseStatusCode = "";             // Status code
        String responseStatusDesc = "";             // Status Description
        String responseTrnRefId = "";               // Transaction Reference ID
        String responseCATI = "";                   // CATI
        String responseCheck = "";                  // Check
        String responseBank = "";                   // Bank
        // Logging is initialised on every call, before this class or sendAndWait logs anything.
        ZLog.init(context);
        switch (operationCode) {
            case 0:     // операция "Tech Reversal (аннулирование)"
                mOperationType = OperationType.TechReversal;
                break;
            case 1:     // операция "Продажа"
                mOperationType = OperationType.MerchandisePurchase;
                break;
            case 2:     // операция "Отмена продажи"
                mOperationType = OperationType.CustomerReversal;
                break;
            case 3:     // операция "Возврат"
                mOperationType = OperationType.Return;
                break;
            case 4:     // Операция "Закрытие смены"
                mOperationType = OperationType.BatchClose;
                break;
            case 5:     // операция "Инициализация приложения"
                mOperationType = OperationType.Init;
                break;
            // Codes outside 0..5 become Unknown, which skips sending and gives status 997.
            default:
                mOperationType = OperationType.Unknown;
        }
        Bundle bundleRequest = new Bundle();
        bundleRequest.putSerializable("opType", mOperationType);
        try {
            if (mOperationType != OperationType.Unknown) {
                // A purchase or return gets a fresh random id, written here and read back below; a
                // tech reversal writes none, so it reuses the id stored by the last purchase or
                // return, and a customer reversal carries no RqUID.
                if (mOperationType == OperationType.MerchandisePurchase || mOperationType == OperationType.Return) {
                    writeRqUID(UUID.randomUUID().toString(), context);
                }
                // Zero or negative amounts are left out of the request instead of being sent.
                if (amt > 0.0) {
                    bundleRequest.putDouble("Amt", amt); // сумма операции
                }
                // trnRefId and cati must not be null because equals is called on them; the shorter
                // overloads pass empty strings, which are left out of the request.
                if (!trnRefId.equals("")) {
                    bundleRequest.putString("TrnRefId", trnRefId); // идентификатор транзакции
                }
                if (!cati.equals("")) {
                    bundleRequest.putString("CATI", cati);
                }
                String rqUID = "";
                if (isNeedRqUID(mOperationType)) {
                    rqUID = readRqUID(context);
                }
                if (!rqUID.equals("")) {
                    bundleRequest.putString("RqUID", rqUID);
                }
                Bundle bundleResponse = null;
                int timeout = 600;
                bundleResponse = sendAndWait(bundleRequest, context, timeout);

                // null означает, что ответ от платежного приложения не получен
                if (bundleResponse != null) {
                    // Bundle.getString returns null for an absent key, so any of these result
                    // fields can be null.
                    responseStatusCode = bundleResponse.getString("StatusCode");
                    responseStatusDesc = bundleResponse.getString("StatusDesc");
                    responseTrnRefId = bundleResponse.getString("TrnRefId");
                    responseCATI = bundleResponse.getString("CATI");
                    responseCheck = bundleResponse.getString("Check");
                    responseBank = bundleResponse.getString("Bank");
                } else {
                    responseStatusCode = "998";
                    responseStatusDesc = "Превышен интервал ожидания ответа от платежного приложения";
                    responseTrnRefId = "";
                    responseCATI = "";
                    responseCheck = "";
                    responseBank = "";
                }
            } else { // для неизвестных операций
                responseStatusCode = "997";
                responseStatusDesc = "Неизвестная операция";
                responseTrnRefId = "";
                responseCATI = "";
                responseCheck = "";
                responseBank = "";
            }

        } catch (IOException e) {
            // The IOException comes from writing or reading the RqUID file, before anything is
            // sent, and gives status 996.
            ZLog.add(TAG, "read/write rqUID exception", e);
            responseStatusCode = "996";
            responseStatusDesc = "Невозможно выполнить операцию";
            responseTrnRefId = "";
            responseCATI = "";
            responseCheck = "";
            responseBank = "";
        }
        String[] operationResult = new String[6];
        operationResult[0] = responseStatusCode;
        operationResult[1] = responseStatusDesc;
        operationResult[2] = responseTrnRefId;
        operationResult[3] = responseCATI;
        operationResult[4] = responseCheck;
        operationResult[5] = responseBank;
        return operationResult;
    }

    /**
     * Overload with no transaction reference or CATI; it passes empty strings, so those keys are
     * left out.
     */
    public String[] PassOperation(Context context, int operationCode, double amt) {
        return PassOperation(context, operationCode, amt, "", "");
    }

    /**
     * Overload for operations without an amount; 0.0 keeps Amt out of the request.
     */
    public String[] PassOperation(Context context, int operationCode) {
        return PassOperation(context, operationCode, 0.0, "", "");
    }
}
