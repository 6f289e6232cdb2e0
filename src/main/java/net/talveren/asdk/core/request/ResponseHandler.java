package net.talveren.asdk.core.request;

/** See ResponseCallback. */
public interface ResponseHandler<T> extends ResponseCallback<T> {
}
