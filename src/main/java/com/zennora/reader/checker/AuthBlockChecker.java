package com.zennora.reader.checker;

public class AuthBlockChecker {
}
