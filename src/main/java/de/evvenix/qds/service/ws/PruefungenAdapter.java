/*
 * Gson serializer that writes a Pruefungen as a JSON object holding only its id, so serialized
 * references carry no other fields.
 */
package de.evvenix.qds.service.ws;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.evvenix.qds.model.Pruefungen;

import java.lang.reflect.Type;

public class PruefungenAdapter implements JsonSerializer<Pruefungen> {
    @Override
    public JsonElement serialize(Pruefungen object, Type type, JsonSerializationContext jsc) {
        // nur die Id soll gesendet werden
        final JsonObject jsonObject = new JsonObject();
        // The id goes in under the key "Id"; the serialization context jsc is not used, so nothing
        // nested is written.
        jsonObject.add("Id", new JsonPrimitive(object.getId()));

        return jsonObject;
    }
}
