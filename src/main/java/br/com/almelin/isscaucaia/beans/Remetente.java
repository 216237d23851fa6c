package br.com.almelin.isscaucaia.beans;

// remetente do lote: os dados vêm da escola (Escolas)
public class Remetente {
}
