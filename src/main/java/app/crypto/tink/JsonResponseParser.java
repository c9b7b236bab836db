/*
 * Converts a JSON response body into the value the caller asks for, chosen by the target type. For
 * String, the body is read as an error payload and its message is returned; for Void, the result
 * is null. Any other type must be a JsonResponse class with a public no-argument constructor; it
 * is created by reflection and filled through fromJson. Failures are reported as
 * ApiResponseException.
 */
package app.crypto.tink;

import java.lang.reflect.Type;

public final class JsonResponseParser {

    public static Object parse(String json, Type type) throws ApiResponseException {
        Object result;
        if (type != String.class) {
            if (type == Void.class) {
                return null;
            } else {
                JsonResponse response;
                try {

                    // A Type that is not a Class, such as a parameterized type, fails this cast
                    // and ends up in the catch below.
                    Class responseClass = (Class)type;
                    byte paramCount = 0;
                    // A zero-length parameter array makes getConstructor look up the public
                    // no-argument constructor.
                    Class[] paramTypes = new Class[paramCount];
                    response = (JsonResponse)responseClass.getConstructor(paramTypes).newInstance();
                } catch (Exception e) {
                    // The json variable is reused for the error text, which names the type, as in
                    // "Instantiation of JsonResponse failed! class X".
                    json = String.valueOf(type);
                    StringBuilder builder = new StringBuilder(String.valueOf(json).length() + 38);
                    builder.append("Instantiation of JsonResponse failed! ");
                    builder.append(json);
                    json = builder.toString();
                    throw new ApiResponseException(json, e);
                }

                try {
                    response.fromJson(json);
                } catch (Exception e) {
                    Exception cause = e;
                    json = String.valueOf(cause.getMessage());
                    // A null message becomes "null" through String.valueOf, so the empty branch
                    // covers only an exception with an empty message.
                    if (json.length() != 0) {
                        json = "Json conversion failed! ".concat(json);
                    } else {
                        json = new String("Json conversion failed! ");
                    }

                    throw new ApiResponseException(json, e);
                }

                result = response;
                return result;
            }
        } else {
            try {
                ErrorMessageResponse errorResponse = new ErrorMessageResponse();
                errorResponse.parse(json);
                if (errorResponse.hasMessage()) {
                    return errorResponse.getMessage();
                } else {
                    // The raw body goes into the error text, as in "No error message: {}" for the
                    // body {}.
                    json = String.valueOf(json);
                    if (json.length() != 0) {
                        json = "No error message: ".concat(json);
                    } else {
                        json = new String("No error message: ");
                    }

                    throw new ApiResponseException(json);
                }
            } catch (Exception e) {
                json = String.valueOf(e.getMessage());
                if (json.length() != 0) {
                    json = "Json conversion failed! ".concat(json);
                } else {
                    json = new String("Json conversion failed! ");
                }

                throw new ApiResponseException(json, e);
            }
        }
    }
}
