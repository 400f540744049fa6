package com.ni.eseries.aa.symbolproxy;

/**
 * The JSON reply to an ApiRequest tunnelled through the SYMbol proxy; ApiRequest only holds it.
 */
public class JsonResponse {
}
