package net.talveren.asdk.core.request;

/** See ResponseCallback; the body is the response text. */
public interface ResponseListener extends ResponseCallback<Object> {
}
