package com.veldevel.royalbingo.royalcashier.model.api.response;

/**
 * Reply of pos/ping. Only its arrival matters, so nothing is read from it.
 */
public class GenericResponse {
}
