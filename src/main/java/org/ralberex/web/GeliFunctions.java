/*
 * Static helpers for page templates that turn entity fields into display text and HTML fragments.
 * display resolves a field getter through GeliOrm and hands it to format, which renders dates,
 * referenced records, select values and booleans. Other helpers build option lists, decide whether
 * a form field is editable from request attributes, render validation error JSON and whitelist
 * sort directions.
 */
package org.ralberex.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import org.ralberex.auth.GeliResourceProvider;
import org.ralberex.auth.entity.GeliResource;
import org.ralberex.dao.GeliOrm;
import org.ralberex.dao.GeliUtils;
import org.ralberex.dao.Select;
import org.ralberex.dao.ValueGetter;
import org.ralberex.dao.ValueSetter;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * just for page function call
 */
public class GeliFunctions {

    public static Object oid(Object o) {
        return GeliUtils.getOrm().getObjectId(o);
    }

    /**
     * show a field value in a object
     */
    public static String display(Object obj, String fieldName) {
        // A known field goes through format; an unknown field name falls back to the escaped
        // display text of the whole object.
        Env env = EnvUtils.getEnv();
        if (obj == null) {
            return "";
        }

        GeliOrm geliOrm = env.getBean(GeliOrm.class);
        ValueGetter getter = geliOrm.getFieldGetter(obj.getClass(), fieldName);
        if (getter != null) {
            return format(getter, obj).toString();
        }

        return escapeXml(geliOrm.getDisplay(obj));
    }

    /**
     * Emits one option tag per entry of the named select map, in the map's iteration order, or an
     * empty string when the map is missing or empty.
     */
    public static String selectOptions(Object fieldValue, String selectKey) {
        Env env = EnvUtils.getEnv();
        Select select = env.getBean(Select.class);
        Map<String, String> selectMap = select.select(selectKey);
        if (selectMap == null || selectMap.isEmpty()) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        for (Map.Entry entry : selectMap.entrySet()) {
            buf.append("<option value=\"").append(escapeXml(String.valueOf(entry.getKey()))).append('"');
            // Comparing against String.valueOf lets a numeric value 3 select key "3"; a null
            // fieldValue becomes "null" and selects nothing unless that key exists.
            if (entry.getKey().equals(String.valueOf(fieldValue))) {
                buf.append(" selected");
            }
            buf.append('>');
            buf.append(escapeXml(entry.getValue().toString())).append("</option>\n");
        }
        return buf.toString();
    }

    /**
     * not edit field on form
     */
    public static Boolean notOper(String fieldName) {
        Env env = EnvUtils.getEnv();
        Class domain = (Class) env.getRequest().getAttribute("domain_clazz");
        String method = (String) env.getRequest().getAttribute("method");

        GeliOrm geliOrm = env.getBean(GeliOrm.class);
        // A key field of any non-String type is never editable, whatever the method.
        if (fieldName.equals(geliOrm.getKeyField(domain))) {
            ValueSetter setter = geliOrm.getFieldSetter(domain, fieldName);
            if (setter.getFieldType() != String.class) {
                return true;
            }
        }

        if ("create".equals(method)) {
            return geliOrm.isFieldNotCreate(domain, fieldName);
        } else if ("update".equals(method)) {
            return geliOrm.isFieldNotUpdate(domain, fieldName);
        } else {
            return false;
        }
    }

    public static Object format(ValueGetter getter, Object entity) {
        if (getter.getMethod().getReturnType() == Date.class) {
            Date v = (Date) getter.get(entity);
            if (v != null) {
                return EnvUtils.getEnv().formatDatetime(v);
            }
            return "";
        } else if (getter.getReferType() != null) {
            Object id = getter.get(entity);
            if (id == null) {
                return "";
            }
            // An id of 0L counts as no reference, so it renders empty just like null.
            if ((id.getClass() == long.class || id.getClass() == Long.class) && 0L == (Long) id) {
                return "";
            }

            Class type = getter.getReferType();
            try {
                if (type == GeliResource.class) {
                    // The id "root" maps to the built-in root resource without a provider lookup.
                    if ("root".equals(id)) {
                        return GeliResource.RootResource.getName();
                    }
                    return escapeXml(EnvUtils.getEnv().getBean(GeliResourceProvider.class).getResource((String) id).getName());
                } else if (type == Select.class) {
                    return EnvUtils.getEnv().getBean(Select.class).map(getter.getFieldPath(), id);
                } else {
                    Object ref = GeliUtils.getDao().find(type, id);
                    return escapeXml(EnvUtils.getEnv().getBean(GeliOrm.class).getDisplay(ref));
                }
            } catch (EmptyResultDataAccessException ex) {
                return "";
            }
        } else {
            Object v = getter.get(entity);
            if (getter.getMethod().getReturnType() == boolean.class) {
                // Only a primitive boolean getter gets the yes/no text; a Boolean wrapper falls
                // through to escapeXml as true or false.
                return (Boolean) v ? "是" : "否";
            } else {
                return (v == null) ? "" : escapeXml(v);
            }
        }
    }

    /**
     * Only String values are escaped, replacing <, > and double quotes; other objects are appended
     * through toString unchanged, and null gives an empty string.
     */
    public static String escapeXml(Object value) {
        if (value == null) {
            return "";
        }
        StringBuilder buf = new StringBuilder();

        if (value.getClass() == String.class) {
            String v = (String) value;
            int c = v.length();
            for (int i = 0; i < c; i++) {
                char ch = v.charAt(i);
                switch (ch) {
                    case '<':
                        buf.append("&lt;");
                        break;
                    case '>':
                        buf.append("&gt;");
                        break;
                    case '"':
                        buf.append("&quot;");
                        break;
                    default:
                        buf.append(ch);
                }
            }
        } else {
            buf.append(value);
        }
        return buf.toString();
    }

    /**
     * Expects a JSON object whose errors array holds objects with label and message; the result is
     * a count line followed by numbered lines, each label immediately followed by its message.
     */
    public static String fmtValidateErrorMessage(String jsonMsg) {
        StringBuilder buf = new StringBuilder();
        JSONObject json = JSON.parseObject(jsonMsg);

        JSONArray errors = json.getJSONArray("errors");

        buf.append("数据验证错误，共").append(errors.size()).append("个字段有错误：<br/>");
        int c = errors.size();
        for (int i = 0; i < c; i++) {
            JSONObject err = errors.getJSONObject(i);

            buf.append(i + 1).append(". ").append(escapeXml(String.valueOf(err.get("label"))))
                    .append(escapeXml(String.valueOf(err.get("message")))).append("</br>");
        }

        return buf.toString();
    }

    /**
     * Whitelists the sort direction so only asc or desc pass through; anything else, including
     * null, yields an empty string.
     */
    public static String orderDirection(String direction) {
        if ("asc".equals(direction) || "desc".equals(direction)) {
            return direction;
        } else {
            return "";
        }
    }
}
