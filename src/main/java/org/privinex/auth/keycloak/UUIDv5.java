/*
 * Builds repeatable name-based UUIDs by hashing a namespace UUID followed by a UTF-8 name with
 * SHA-1, then stamping version and variant bits into the digest's first 16 bytes.
 */
package org.privinex.auth.keycloak;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Name-based UUIDs of version 5 (SHA-1), as RFC 9562 defines them.
 */
public final class UUIDv5 {

  private UUIDv5() {}

  public static UUID nameUUIDFromNamespaceAndString(UUID namespace, String name) {
    MessageDigest sha1;
    try {
      sha1 = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
    // ByteBuffer is big-endian by default, so the namespace enters the hash as its 16 bytes in
    // standard order.
    sha1.update(ByteBuffer.allocate(16)
        .putLong(namespace.getMostSignificantBits())
        .putLong(namespace.getLeastSignificantBits())
        .array());
    ByteBuffer hash = ByteBuffer.wrap(sha1.digest(name.getBytes(StandardCharsets.UTF_8)));
    long msb = (hash.getLong() & ~0xF000L) | 0x5000L;
    // The mask clears the top two bits of the low half and 0x8000 shifted 48 sets them to binary
    // 10, the RFC variant.
    long lsb = (hash.getLong() & ~(0xC000L << 48)) | (0x8000L << 48);
    return new UUID(msb, lsb);
  }
}
