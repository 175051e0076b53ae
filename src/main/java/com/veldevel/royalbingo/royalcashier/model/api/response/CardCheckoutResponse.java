package com.veldevel.royalbingo.royalcashier.model.api.response;

/**
 * Reply of a prize checkout: a status and the server's message.
 */
public class CardCheckoutResponse extends GenericResponse {
}
