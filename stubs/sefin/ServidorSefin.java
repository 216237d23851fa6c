/*
 * Stand-in do serviço de RPS da SEFIN Caucaia (api.nfse.sefin.caucaia.ce.gov.br), escrito a partir das
 * chamadas que Principal faz a ele. Não é o servidor da prefeitura: faz o mesmo trabalho, em memória,
 * enquanto roda (chaves de acesso, tokens, números de RPS autorizados com os seus códigos de validação e a
 * conferência de cada lote), para que o programa e os testes rodem sem ele.
 *
 * Uso: ServidorSefin [porta]; sem porta, a do endpoint do iss.properties.
 */
package sefin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorSefin {

    /** Quantos números cada solicitação autoriza. */
    static final int BLOCO = 10;
    /** O que um recibo não pode deixar de ter. */
    static final String[] CAMPOS_RECIBO = {"dataHoraEmissao", "valorServicos", "baseCalculo", "aliquota", "valorIss",
        "codigoServico", "discriminacaoServico", "cpfCnpjTomador", "nomeTomador"};

    private final HttpServer servidor;
    private final SecureRandom aleatorio = new SecureRandom();
    private final Set<String> tokens = new HashSet<>();
    /** Por inscrição municipal: número autorizado -> código de validação. */
    private final Map<String, Map<Integer, String>> autorizados = new LinkedHashMap<>();
    /** Por inscrição municipal: números já convertidos em produção. */
    private final Map<String, Set<Integer>> usadosProducao = new LinkedHashMap<>();
    private int proximoNumero = 1;

    public ServidorSefin(int porta) throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
        servidor.createContext("/auth/token", t -> responder(t, token(ler(t))));
        servidor.createContext("/auth/solicitarAirps", t -> {
            JSONObject pedido = ler(t);
            responder(t, solicitar(pedido, pedido.optString("accessToken"), true));
        });
        servidor.createContext("/rps/solicitarAiRps", t -> responder(t, solicitar(ler(t), t.getRequestHeaders().getFirst("accessToken"), false)));
        servidor.createContext("/rps/consultarAiRps", t -> responder(t, consultar(ler(t), t.getRequestHeaders().getFirst("accessToken"))));
        servidor.createContext("/rps/gerarRps", t -> responder(t, gerar(ler(t), t.getRequestHeaders().getFirst("accessToken"))));
    }

    public void iniciar() {
        servidor.start();
    }

    public void parar() {
        servidor.stop(0);
    }

    /** Uma resposta: o código HTTP e o corpo JSON. */
    record Resposta(int codigo, JSONObject corpo) {
    }

    private static Resposta mensagem(int codigo, String texto) {
        return new Resposta(codigo, new JSONObject().put("mensagem", texto));
    }

    private synchronized Resposta token(JSONObject pedido) {
        if (pedido.optString("accessKeyId").isBlank() || pedido.optString("secretAccessKey").isBlank()) {
            return mensagem(401, "Chave de acesso inválida");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new Resposta(200, new JSONObject().put("accessToken", token));
    }

    private boolean tokenValido(String token) {
        return token != null && tokens.contains(token);
    }

    private synchronized Resposta solicitar(JSONObject pedido, String token, boolean numeroComoTexto) {
        if (!tokenValido(token)) {
            return mensagem(401, "Token de acesso inválido");
        }
        String inscricao = pedido.optString("inscricaoMunicipalPrestador");
        if (inscricao.isBlank()) {
            return mensagem(400, "Inscrição municipal do prestador não informada");
        }
        return new Resposta(200, numeros(autorizar(inscricao), numeroComoTexto));
    }

    private synchronized Resposta consultar(JSONObject pedido, String token) {
        if (!tokenValido(token)) {
            return mensagem(401, "Token de acesso inválido");
        }
        String inscricao = pedido.optString("inscricaoMunicipalPrestador");
        if (inscricao.isBlank()) {
            return mensagem(400, "Inscrição municipal do prestador não informada");
        }
        Map<Integer, String> livres = new LinkedHashMap<>(autorizados.getOrDefault(inscricao, Map.of()));
        livres.keySet().removeAll(usadosProducao.getOrDefault(inscricao, Set.of()));
        if (livres.isEmpty()) {
            livres = autorizar(inscricao);
        }
        return new Resposta(200, numeros(livres, false));
    }

    /** Autoriza um novo bloco de números para a inscrição e devolve só ele. */
    private Map<Integer, String> autorizar(String inscricao) {
        Map<Integer, String> bloco = new LinkedHashMap<>();
        for (int i = 0; i < BLOCO; i++) {
            bloco.put(proximoNumero++, Integer.toString(aleatorio.nextInt(Integer.MAX_VALUE), 36).toUpperCase());
        }
        autorizados.computeIfAbsent(inscricao, k -> new LinkedHashMap<>()).putAll(bloco);
        return bloco;
    }

    private static JSONObject numeros(Map<Integer, String> numeros, boolean numeroComoTexto) {
        JSONArray lista = new JSONArray();
        numeros.forEach((numero, codigo) -> lista.put(new JSONObject()
                .put("numero", numeroComoTexto ? (Object) String.valueOf(numero) : numero)
                .put("codigoValidacao", codigo)));
        return new JSONObject().put("numerosRps", lista);
    }

    private synchronized Resposta gerar(JSONObject lote, String token) {
        if (!tokenValido(token)) {
            return mensagem(401, "Token de acesso inválido");
        }
        String inscricao = lote.optString("inscricaoMunicipalPrestador");
        String ambiente = lote.optString("ambiente");
        JSONArray recibos = lote.optJSONArray("recibos");
        List<String> erros = new ArrayList<>();
        if (!ambiente.equals("H") && !ambiente.equals("P")) {
            erros.add("Ambiente deve ser H ou P");
        }
        if (recibos == null || recibos.isEmpty()) {
            erros.add("Lote sem recibos");
            recibos = new JSONArray();
        }
        Map<Integer, String> daInscricao = autorizados.getOrDefault(inscricao, Map.of());
        Set<Integer> usados = usadosProducao.getOrDefault(inscricao, Set.of());
        Set<Integer> noLote = new HashSet<>();
        for (int i = 0; i < recibos.length(); i++) {
            JSONObject recibo = recibos.optJSONObject(i, new JSONObject());
            int numero = recibo.optInt("numero", 0);
            String codigo = daInscricao.get(numero);
            if (codigo == null) {
                erros.add("RPS " + numero + " não autorizada para a inscrição " + inscricao);
            } else if (!codigo.equals(recibo.optString("codigoVerificacao"))) {
                erros.add("RPS " + numero + " com código de verificação inválido");
            } else if (!noLote.add(numero)) {
                erros.add("RPS " + numero + " repetida no lote");
            } else if (ambiente.equals("P") && usados.contains(numero)) {
                erros.add("RPS " + numero + " já utilizada em produção");
            }
            for (String campo : CAMPOS_RECIBO) {
                if (recibo.optString(campo).isBlank()) {
                    erros.add("RPS " + numero + " sem " + campo);
                }
            }
        }
        if (!erros.isEmpty()) {
            // o programa lê a mensagem depois do primeiro ':' e troca cada ".," por uma quebra de linha
            return mensagem(400, String.join(".,", erros).replace(":", " ") + ".");
        }
        if (ambiente.equals("H")) {
            return mensagem(200, "Lote homologado com sucesso.");
        }
        Set<Integer> convertidos = usadosProducao.computeIfAbsent(inscricao, k -> new HashSet<>());
        convertidos.addAll(noLote);
        return mensagem(200, "Lote Convertido.");
    }

    private static JSONObject ler(HttpExchange troca) throws IOException {
        String texto = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return new JSONObject(texto.isBlank() ? "{}" : texto);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void responder(HttpExchange troca, Resposta resposta) throws IOException {
        byte[] corpo = resposta.corpo().toString().getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(resposta.codigo(), corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    /** A porta do endpoint do iss.properties da pasta atual. */
    public static int portaDoEndpoint() throws IOException {
        Properties prop = new Properties();
        try (InputStream entrada = new FileInputStream("iss.properties")) {
            prop.load(entrada);
        }
        return URI.create(prop.getProperty("endpoint")).getPort();
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : portaDoEndpoint();
        new ServidorSefin(porta).iniciar();
        System.out.println("Stand-in da SEFIN Caucaia em http://localhost:" + porta);
    }
}
