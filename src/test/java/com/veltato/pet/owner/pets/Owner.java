/*
 * Registers a new account over the platform's HTTP API (send a code, register with the code the
 * server recorded for that phone, then log in) and keeps the login token for later requests. The
 * pet helpers add pets and read them back with that token. Every request goes through call, which
 * POSTs a JSON body and asserts the envelope's code is 0 before returning its "result". The
 * constructor must finish before any pet call, since it is what sets the token.
 */
package com.veltato.pet.owner.pets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import petplatform.PlatformServer;

import static org.junit.Assert.assertEquals;

/** An owner registered straight on the platform stand-in, with pets bound to seeded collars. */
final class Owner {
    final PlatformServer platform;
    /**
     * Taken from the login result. It is sent as the "token" header on every pet request.
     */
    final String token;

    Owner(PlatformServer platform, String phone) throws IOException {
        this.platform = platform;
        // Registration checks a code, so a send must come first. lastCode then reads the code the
        // server generated for this phone.
        call("/verifyCode/send.api", null, "{\"phone\":\"" + phone + "\",\"type\":\"REGISTER\"}");
        call("/my/register.api", null, "{\"phone\":\"" + phone + "\",\"verifyCode\":\"" + PlatformServer.lastCode(phone)
                + "\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\",\"name\":\"张三\",\"type\":1,"
                + "\"idCard\":\"330106199001011234\",\"address\":\"西湖区文三路1号\",\"region\":[\"330000\",\"330100\",\"330106\"]}");
        token = call("/login.api", null, "{\"username\":\"" + phone + "\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\"}")
                .getAsJsonObject().get("token").getAsString();
    }

    /** Adds a dog (golden retriever) born the given years and months ago and returns its id; imei may be null. */
    long pet(String name, String imei, String avatar, int years, int months) throws IOException {
        // Birth is now minus whole years, then minus months, sent as epoch millis. For example,
        // years 2 and months 2 gives a date two years and two months before the current instant.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -years);
        birth.add(Calendar.MONTH, -months);
        // Concatenating a null reference writes the word null, so a missing imei or avatar goes
        // out as JSON null rather than as a quoted string.
        call("/pet/add.api", token, "{\"name\":\"" + name + "\",\"speciesId\":1,\"breedId\":101,\"gender\":true,\"birth\":"
                + birth.getTimeInMillis() + ",\"neuter\":false,\"weight\":12.5,\"use\":1,"
                + "\"imei\":" + (imei == null ? null : "\"" + imei + "\"") + ",\"avatar\":" + (avatar == null ? null : "\"" + avatar + "\"") + "}");
        // The id is found by listing the pets and matching on the name, so with duplicate names
        // the first listed pet wins.
        for (JsonElement p : pets()) if (name.equals(p.getAsJsonObject().get("name").getAsString())) return p.getAsJsonObject().get("id").getAsLong();
        throw new AssertionError(name);
    }

    com.google.gson.JsonArray pets() throws IOException {
        return call("/pet/listChange.api", token, "{}").getAsJsonObject().getAsJsonArray("data");
    }

    JsonObject pet(long id) throws IOException {
        return call("/pet/detail.api", token, "{\"id\":" + id + "}").getAsJsonObject().getAsJsonObject("data");
    }

    /** POSTs the JSON body and returns the envelope's result, failing unless the code is 0. */
    JsonElement call(String path, String token, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(platform.baseUrl() + path).openConnection();
        // With output enabled, writing a body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Registration calls pass null, so no token header is sent.
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status, so such replies fail before
        // the code check.
        JsonObject answer = new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        // The whole envelope is the failure message, so a failure shows the server's reply.
        assertEquals(answer.toString(), 0, answer.get("code").getAsInt());
        return answer.get("result");
    }
}
