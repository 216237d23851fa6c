package br.com.almelin.isscaucaia.beans;

import java.util.List;

// raiz do XML de envio de lote (ReqEnvioLoteRPS): o cabeçalho e as RPS do lote
public class ReqEnvioLoteRPS {

    private Cabecalho Cabecalho;
    private List<RPS> Lote;
}
