package com.veldevel.royalbingo.royalcashier.model.api.response;

/**
 * Reply of a cash fund: a status and the server's message.
 */
public class CashFundResponse extends GenericResponse {
}
