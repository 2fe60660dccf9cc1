/*
 * Tests that BaseEnumerativeType keeps one constant per identifier. Deserializing returns the
 * existing constant, and creating a second constant with a taken identifier is refused. A
 * serialized identifier with no matching constant fails to deserialize.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class BaseEnumerativeTypeTest {

    static final class Color extends BaseEnumerativeType {
        static final Color RED = new Color("red");
        static final Color BLUE = new Color("blue");

        Color(String identifier) {
            super(identifier);
        }
    }

    /**
     * The object is written to memory and read back through Java serialization.
     */
    private static Object roundTrip(Object obj) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void constantsStayUniqueThroughSerializationAndDuplicates() throws Exception {
        // assertSame checks identity, so deserializing must return the existing RED instance, not
        // a copy.
        assertSame(Color.RED, roundTrip(Color.RED));
        assertEquals("blue", Color.BLUE.toString());
        try {
            new Color("red");
            fail("duplicate accepted");
        } catch (IllegalArgumentException ex) {
            assertEquals("Duplicate identifier name: red", ex.getMessage());
        }
        // The refused duplicate did not replace RED, so the same instance still comes back.
        assertSame(Color.RED, roundTrip(Color.RED));
    }

    static final class Shape extends BaseEnumerativeType {
        Shape(String identifier) {
            super(identifier);
        }
    }

    @Test
    public void unknownIdentifierFailsDeserialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new Shape("square"));
        out.close();
        // "square" and "circle" have the same length, so the edited stream stays well formed and
        // only the identifier differs.
        byte[] data = bytes.toString("ISO-8859-1").replace("square", "circle").getBytes("ISO-8859-1");
        try {
            new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
            fail("unknown constant accepted");
        } catch (InvalidObjectException ex) {
            // The message ends with the unknown identifier.
            assertTrue(ex.getMessage().endsWith("circle"));
        }
    }
}
