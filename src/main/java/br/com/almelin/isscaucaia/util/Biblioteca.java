package br.com.almelin.isscaucaia.util;

// biblioteca de apoio das telas de geração de lotes
public class Biblioteca {
}
