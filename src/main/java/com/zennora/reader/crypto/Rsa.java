package com.zennora.reader.crypto;

public class Rsa {
}
