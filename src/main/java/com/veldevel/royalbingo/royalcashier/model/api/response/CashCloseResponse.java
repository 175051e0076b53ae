package com.veldevel.royalbingo.royalcashier.model.api.response;

/**
 * Reply of a cash close: a status and the server's message.
 */
public class CashCloseResponse extends GenericResponse {
}
