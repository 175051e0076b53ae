package com.veldevel.royalbingo.royalcashier.model.api.response;

/**
 * Reply of a credit recharge: a status and the server's message.
 */
public class InsertCreditsResponse extends GenericResponse {
}
