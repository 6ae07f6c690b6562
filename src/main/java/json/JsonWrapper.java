/*
 * Wraps org.json data so callers can walk nested values without handling exceptions. The
 * constructor sorts its input into an object, an array or a plain value, and getChild steps into
 * object members. Missing or unparsable data yields an empty wrapper. buildObject goes the other
 * way, assembling a JSONObject from name and value pairs.
 */
package json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonWrapper {
    public JSONObject jsonObject;
    public JSONArray jsonArray;
    public Object value;


    public JsonWrapper(Object value) {

        // A list becomes a JSONArray first; its text starts with "[", so it is parsed again into
        // jsonArray below.
        if (ArrayList.class.isInstance(value)) {
            value = new JSONArray((ArrayList) value);
        }

        // The kind is decided by the trimmed text form: "{" parses as an object, "[" as an array,
        // and anything else is kept as is. A parse failure only prints the error, which leaves
        // every field null so the wrapper counts as empty.
        if (value == null)
            this.value = null;
        else if (value.toString().trim().startsWith("{"))
            try {
                this.jsonObject = new JSONObject(value.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        else if (value.toString().trim().startsWith("["))
            try {
                this.jsonArray = new JSONArray(value.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        else
            this.value = value;
    }


    public final JsonWrapper getChild(String childName) {

        if (jsonObject == null)
            return new JsonWrapper(null);

        try {
            // org.json's get throws on a missing key, so an absent child comes back as an empty
            // wrapper; for example, getChild("a") on {"a":1} gives a wrapper whose value is 1.
            Object element = jsonObject.get(childName);
            if (element != null)
                return new JsonWrapper(element);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JsonWrapper(null);
    }

    public final boolean isEmpty() {

        if (value == null && jsonArray == null && jsonObject == null)
            return true;

        // A JSON null member, or a string reading null, also counts as empty.
        if (String.valueOf(getValue()).equals("null"))
            return true;

        return false;
    }


    public final Object getValue() {

        // The plain value is preferred, then the object's text, then the array's text; when
        // nothing is set, a new empty JsonWrapper is returned rather than null.
        Object temp = value;

        if (value == null) {
            if (jsonObject != null)
                temp = jsonObject.toString();
            else if (jsonArray != null)
                temp = jsonArray.toString();
        }

        if (temp != null) {
            if (value != null)
                return value;
            else if (jsonObject != null)
                return jsonObject.toString();
            else if (jsonArray != null)
                return jsonArray.toString();
            else
                return new JsonWrapper(null);
        } else
            return new JsonWrapper(null);
    }


    /**
     * Returns a empty string instead null.
     */
    public final String getString() {

        if (getValue() == null)
            return "";

        if (isEmpty())
            return "";
        else
            return String.valueOf(getValue());
    }


    @Override
    public final String toString() {

        if (isEmpty())
            return "";
        else
            return getValue().toString();
    }


    public static JSONObject buildObject(Object... fields) {

        JSONObject result = new JSONObject();

        // fields must alternate name and value; an odd count throws
        // ArrayIndexOutOfBoundsException, which is not caught here.
        for (int i = 0; i < fields.length; i += 2)
            try {
                Object value;

                int i1 = i + 1;
                value = fields[i1];

                // A wrapper is unwrapped to its array or object, but a wrapper holding a plain
                // value is put as the wrapper itself.
                if (JsonWrapper.class.isInstance(value)) {
                    if (((JsonWrapper) value).jsonArray != null)
                        value = ((JsonWrapper) value).jsonArray;

                    else if (((JsonWrapper) value).jsonObject != null)
                        value = ((JsonWrapper) value).jsonObject;
                }

                String fieldName = (String) fields[i];
                // A null value becomes JSONObject.NULL so the key is kept rather than removed.
                if (value == null)
                    value = JSONObject.NULL;

                result.put(fieldName, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return result;
    }
}
