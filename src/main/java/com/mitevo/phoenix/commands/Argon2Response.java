package com.mitevo.phoenix.commands;

/**
 * A wolfprot response with an argon2 hash and a nonce.
 */
public final class Argon2Response extends WolfprotResponse {

  /** The hash value derived with argon2. */
  private byte[] _00hash16;

  /** The nonce used in conjunction with the hash. */
  private byte[] _01sNonce16;

  /** @return The hash derived with argon2. */
  public final byte[] getHash() {
    // Returns the array itself, not a copy. Changes made by a caller show up in this response.
    return _00hash16;
  }

  /** @return The nonce used to derive the {@code #getHash hash}. */
  public final byte[] getSNonce() {
    // Same as the hash: the array is shared with the caller.
    return _01sNonce16;
  }

  @Override
  public int getStartIndex() {
    return 4;
  }
}
