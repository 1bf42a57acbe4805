// Stand-in for xUtils 2's RequestParams: headers and the body of an HttpUtils request (a form, a multipart form with files, or an entity).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    final List<String[]> headers = new ArrayList<String[]>();
    /** Body fields in the order added: a String or a File value each. */
    final List<Object[]> bodyParams = new ArrayList<Object[]>();
    String contentType;
    HttpEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    /** The Content-Type sent with a body entity. */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** Sent as the whole body instead of the body parameters. */
    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    boolean hasFiles() {
        for (Object[] param : bodyParams) {
            if (param[1] instanceof File) {
                return true;
            }
        }
        return false;
    }
}
