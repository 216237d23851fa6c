/*
 * Builds lots of RPS (provisional service receipts) as XML files from the service-taker records in
 * Principal.tomaServico, inside a modal Swing dialog with a progress bar. Construction reads serie
 * and municipio from iss.properties. Pressing the button runs Gerar on a new thread. Gerar finds
 * the school by Principal.cnpj, turns each record into an RPS object tree appended to a
 * GeraLoteRps, and updates the matching stored service row. Each time Principal.maxLote records
 * have built up, or the last record is reached, it writes one XML file and one text summary. After
 * each write it clears the per-lot state (RPS list, summary list, running total, date range),
 * while the RPS number keeps counting across lots and NumeroLote numbers the files.
 */
package br.com.almelin.isscaucaia.view;

import br.com.almelin.isscaucaia.beans.Assinatura;
import br.com.almelin.isscaucaia.beans.Cabecalho;
import br.com.almelin.isscaucaia.beans.Contato;
import br.com.almelin.isscaucaia.beans.CpfCnpj;
import br.com.almelin.isscaucaia.beans.Endereco;
import br.com.almelin.isscaucaia.beans.Escolas;
import br.com.almelin.isscaucaia.beans.IdentificacaoRps;
import br.com.almelin.isscaucaia.beans.IdentificacaoTomador;
import br.com.almelin.isscaucaia.beans.Prestador;
import br.com.almelin.isscaucaia.beans.RPS;
import br.com.almelin.isscaucaia.beans.Remetente;
import br.com.almelin.isscaucaia.beans.Servico;
import br.com.almelin.isscaucaia.beans.Servicos;
import br.com.almelin.isscaucaia.beans.Tomador;
import br.com.almelin.isscaucaia.beans.TomadorServico;
import br.com.almelin.isscaucaia.beans.Valores;
import br.com.almelin.isscaucaia.dao.EscolaDao;
import br.com.almelin.isscaucaia.dao.ServicoDao;
import br.com.almelin.isscaucaia.util.Biblioteca;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Gerar reads several static fields of Principal (tomaServico, cnpj, inscricao, serieRps, maxLote,
 * issRetido, idEscola and the tax flags), so they must be filled before the button is pressed.
 */
public class GerarLotes extends javax.swing.JDialog {
    
    //INSTANCIA A JANELA PRINCIPAL PARA PODER CONTROLAR SUA EXIBIÇÃO
    private Principal janelaPrincipal;
    
    //GERA XMLs
    private int NumeroLote = 0;
    private int NumeroRps = 0;
    private String Cnpj;
    private String InscricaoMunicipal;
    private String inscricaoXml;
    private int QuantidadeRps;
    private List<RPS> Lote = new ArrayList<>();
    private String cnpjRps;
    /**
     * Id of the first school matched by CNPJ; it follows the letter e in both file names of every
     * lot.
     */
    private int escola;
    private Cabecalho Cabecalho;
    private String serie;
    /**
     * Read from iss.properties and placed in every service item and every lot header; it is null
     * when the key is missing.
     */
    private String municipio;
    
    /**
     * When iss.properties can't be read, loadParams throws IllegalStateException out of this
     * constructor, so the dialog is never built.
     */
    public GerarLotes(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(null);
        //INCIA COM O METODO LOADPARAMS PARA CARREGAR AS INFORMAÇÕES NO ARQUIVO ISS.PROPERTIES
        loadParams();
    }
    
    /**
     * Uses a new, never-shown JFrame as parent and keeps the main window so formWindowActivated
     * can show it; the two-argument constructor leaves janelaPrincipal null.
     */
    public GerarLotes(Principal janelaPrincipal) {
        this(new javax.swing.JFrame(), true);
        this.janelaPrincipal = janelaPrincipal;
    }
    
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        labTexto = new javax.swing.JLabel();
        btnIniciar = new javax.swing.JButton();
        labComputex = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        barra = new javax.swing.JProgressBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }
        });

        labTexto.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        labTexto.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        labTexto.setText("<html><div align=\"center\">Este programa tem por finalidade gerar lotes de<br>RPS(Recibo Provisório de Serviços) em<br>arquivos XML a serem enviados para<br> SEFIN-Secretaria de Finanças do Município</div></html>");
        labTexto.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        btnIniciar.setFont(new java.awt.Font("Verdana", 1, 18)); // NOI18N
        btnIniciar.setForeground(new java.awt.Color(102, 102, 102));
        btnIniciar.setText("Gerar Lotes");
        btnIniciar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnIniciarActionPerformed(evt);
            }
        });

        labComputex.setIcon(new javax.swing.ImageIcon(getClass().getResource("/br/com/almelin/isscaucaia/imagens/computex.png"))); // NOI18N

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/br/com/almelin/isscaucaia/imagens/gestor.png"))); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(145, 145, 145)
                        .addComponent(jLabel1))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(137, 137, 137)
                        .addComponent(labComputex))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(117, 117, 117)
                        .addComponent(btnIniciar))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(24, 24, 24)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labTexto, javax.swing.GroupLayout.DEFAULT_SIZE, 341, Short.MAX_VALUE)
                            .addComponent(barra, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap(33, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labTexto, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(btnIniciar, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(barra, javax.swing.GroupLayout.DEFAULT_SIZE, 46, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(labComputex)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * Generation runs on its own thread, so this handler returns at once instead of holding the
     * event thread for the whole run.
     */
    private void btnIniciarActionPerformed(java.awt.event.ActionEvent evt) {
        new Thread(new Runnable() {
            public void run() {
                Gerar();
            }
        }).start();
    }

    /**
     * Runs on every activation of this dialog, not only the first, showing the main window again
     * each time; it does nothing when no main window was given.
     */
    private void formWindowActivated(java.awt.event.WindowEvent evt) {
        if (janelaPrincipal != null) {
            janelaPrincipal.setVisible(true);
        }
    }

    /**
     * Standalone launcher: it uses Nimbus when that look and feel is installed, keeps the default
     * otherwise, and ends the JVM when the dialog is closed.
     */
    public static void main(String args[]) {
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(GerarLotes.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(GerarLotes.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(GerarLotes.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(GerarLotes.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                GerarLotes dialog = new GerarLotes(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    
    //DEFINICAÇÃO DOS GETTERS E SETTERS
    public int getNumeroLote() {
        return NumeroLote;
    }
    
    /**
     * Sets the number used for the next file Gerar writes; Gerar itself never resets it, only
     * advances it.
     */
    public void setNumeroLote(int NumeroLote) {
        this.NumeroLote = NumeroLote;
    }
    
    public String getCnpj() {
        return Cnpj;
    }
    
    public void setCnpj(String Cnpj) {
        this.Cnpj = Cnpj;
    }
    
    public String getInscricaoMunicipal() {
        return InscricaoMunicipal;
    }
    
    public void setInscricaoMunicipal(String InscricaoMunicipal) {
        this.InscricaoMunicipal = InscricaoMunicipal;
    }
    
    public int getQuantidadeRps() {
        return QuantidadeRps;
    }
    
    public void setQuantidadeRps(int QuantidadeRps) {
        this.QuantidadeRps = QuantidadeRps;
    }
    
    public List<RPS> getLote() {
        return Lote;
    }
    
    public void setLote(List<RPS> lote) {
        this.Lote = lote;
    }
    
    public String getCnpjRps() {
        return cnpjRps;
    }
    
    public void setCnpjRps(String cnpj) {
        this.cnpjRps = cnpj;
    }
    
    public Cabecalho getCabecalho() {
        return Cabecalho;
    }
    
    public void setCabecalho(Cabecalho Cabecalho) {
        this.Cabecalho = Cabecalho;
    }
    
    /**
     * Encodes to UTF-8 and decodes with the same charset, so well-formed text comes back equal; an
     * unpaired surrogate turns into '?' during encoding.
     */
    static String toUTF8(String s) throws UnsupportedEncodingException {
        byte[] utf8 = s.getBytes("UTF-8");
        return new String(utf8, StandardCharsets.UTF_8);
    }
    
    /**
     * Reads iss.properties from the process working directory, not the classpath. A missing key
     * leaves serie or municipio null with no error, while a missing or unreadable file shows a
     * message and is rethrown as IllegalStateException.
     */
    public final void loadParams() {
        Properties prop = new Properties();
        InputStream input = null;        
        try {
            input = new FileInputStream("iss.properties");
            // load a properties file
            prop.load(input);
            // get the property values
            serie = prop.getProperty("serie");
            municipio = prop.getProperty("municipio");
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, "Não foi possível ler o arquivo iss.properties.");
            throw new IllegalStateException(ex);
        } finally {
            // A failure on close is ignored because both values have already been read.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
    }    
    
    /**
     * Uses the currency symbol and grouping of the JVM default locale, so the summary text depends
     * on the machine's locale.
     */
    public static String currencyFormat(BigDecimal n) {
        return NumberFormat.getCurrencyInstance().format(n);
    }
    
    /**
     * Runs once per dialog: the button is disabled here and never enabled again, and the dialog is
     * disposed on success, on a write failure and when no school is found. Only a completed run
     * sets Principal.voltando.
     */
    public void Gerar() {        
        barra.setValue(0);
        barra.setStringPainted(true);        
        // One progress step per record; after the loop the bar is set to the full size.
        barra.setMaximum(Principal.tomaServico.size());
        
        Biblioteca bib = new Biblioteca();
        Remetente remetente = new Remetente();
        
        btnIniciar.setEnabled(false);
        
        EscolaDao escolaDAO = new EscolaDao();
        ArrayList<Escolas> remetentes = escolaDAO.getProcuraCnpj(Principal.cnpj);
        // Only the first school with this CNPJ is used; with none, nothing is written and the
        // dialog closes after a message.
        if (remetentes.size() > 0) {
            escola = remetentes.get(0).getId();
            String cnpjPrestador = remetentes.get(0).getCnpj();
            // REMOVE O ULTIMO CARACTERE DA INSCRICAO MUNICIPAL
            String imPrestador = remetentes.get(0).getInscricao_municipal();
            // Reversing, dropping the first character and reversing back removes the last
            // character: "1234567" becomes "123456". An empty inscrição throws
            // StringIndexOutOfBoundsException at substring(1).
            StringBuilder imInvertida = new StringBuilder(imPrestador);
            imPrestador = imInvertida.reverse().substring(1);            
            StringBuilder imRestaurada = new StringBuilder(imPrestador);
            imPrestador = imRestaurada.reverse().toString();
            
            // Counts across all lots, not per lot: with maxLote 50 the second lot starts at RPS
            // 51. The same value goes into the RPS number and the signed text.
            int numeroRps = 0;
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            
            // Its public Lote list holds the RPS of the open lot and is cleared after each lot's
            // files are written.
            GeraLoteRps envio = new GeraLoteRps();
            
            // The same last-character trim, applied to Principal.inscricao and kept in the
            // inscricaoXml field.
            StringBuilder inscXml = new StringBuilder(Principal.inscricao);
            inscricaoXml = inscXml.reverse().substring(1);            
            StringBuilder inscXml2 = new StringBuilder(inscricaoXml);
            inscricaoXml = inscXml2.reverse().toString();
            
            // quantidadeRpsLote counts RPS in the open lot and restarts when a full lot closes;
            // quantidadeRps counts all records so the last one can be detected.
            int quantidadeRpsLote = 0;
            int quantidadeRps = 0;

            //ARRAY LIST PARA TOMADOR DO LOTE
            ArrayList<TomadorServico> tomaServicoTxt = new ArrayList<TomadorServico>();
            //INICIALIZANDO A VARIAVEL DE ACUMULO DE VALORES
            BigDecimal valorTotal = new BigDecimal("0.00");
            //PERIODO DAS RPS DO LOTE
            String dtInicioLote = "";
            // Empty means the open lot has no RPS yet; once set, the two hold the earliest and
            // latest competence dates as sortable text.
            String dtFimLote = "";
            
            int progresso = 0;
      
            for (TomadorServico tomaAtual : Principal.tomaServico) {
                
                barra.setValue(progresso++);
                
                TomadorServico tomadorServicoTxt = new TomadorServico();
       
                String nome = tomaAtual.getNome();
                String cpf = tomaAtual.getCpf();
                tomadorServicoTxt.setCpf(cpf);
                String tipoEndereco = tomaAtual.getTipo_endereco();
                String endereco = tomaAtual.getEndereco();
                String numero = tomaAtual.getNumero();
                String complemento = tomaAtual.getComplemento();
                String bairro = tomaAtual.getBairro();
                String cidade = tomaAtual.getCidade();
                String codigoCidade = tomaAtual.getCodigo_cidade();
                String estado = tomaAtual.getEstado();
                String email = tomaAtual.getEmail();
                String cep = tomaAtual.getCep();
                String ddd = tomaAtual.getDdd();
                String telefone = tomaAtual.getTelefone();
                
                numeroRps = numeroRps + 1;
                
                RPS rps = new RPS();
                
                int idServico = tomaAtual.getIdServico();                
                String matricula = tomaAtual.getMatricula();
                String descricao = tomaAtual.getDescricao();
                tomadorServicoTxt.setDescricao(descricao);
                int quantidade = tomaAtual.getQuantidade();
                String dtInicial = tomaAtual.getDtInicial();
                String dtFinal = tomaAtual.getDtFinal();
                BigDecimal valor = tomaAtual.getValor();
                tomadorServicoTxt.setValor(valor);
                // SOMA E ACUMULA OS VALORES
                valorTotal = valorTotal.add(valor);
                BigDecimal descontoCondicionado = tomaAtual.getDescontoCondicionado();
                BigDecimal descontoIncondicionado = tomaAtual.getDescontoIncondicionado();
                tomaServicoTxt.add(tomadorServicoTxt);
                // Every comma becomes a dot, so "2,5" is sent as "2.5"; the same replacement is
                // applied to itemServico.
                String aliquota = tomaAtual.getAliquota().replaceAll(",", ".");
                String itemServico = tomaAtual.getItemServico().replaceAll(",", ".");
                String tributacao = tomaAtual.getTributacao();
                String chave = tomaAtual.getChave();                
                Assinatura assina = new Assinatura();                 
                // dtInicial must hold at least 8 characters in yyyyMMdd form, or substring throws;
                // it becomes yyyy-MM-dd plus a fixed T09:00:00, used as the emission date.
                String dataCompetencia = dtInicial.substring(0, 4) + "-" + dtInicial.substring(4, 6) + "-" + dtInicial.substring(6, 8) + "T" +"09:00:00";
                // This date form sorts as text in date order, so compareTo finds the earliest one;
                // the empty check lets the first RPS of each lot set the start.
                if (dtInicioLote.isEmpty() || dataCompetencia.compareTo(dtInicioLote) < 0) {
                    dtInicioLote = dataCompetencia;
                }
                // No empty check is needed: any non-empty string compares greater than "", so the
                // first RPS of a lot always sets the end.
                if (dataCompetencia.compareTo(dtFimLote) > 0) {
                    dtFimLote = dataCompetencia;
                }
                // The text passed to the signer joins the trimmed inscrição, Principal.serieRps,
                // the running RPS number, the raw yyyyMMdd date, the BigDecimal text of the value
                // and the taker document, with no separators.
                assina.setTexto(imPrestador + Principal.serieRps + numeroRps + dtInicial + valor + cpf);
                String assRps = assina.getTextoAssinado();
                rps.setAssinatura(assRps);                
                rps.setDataEmissao(dataCompetencia);
                // These four flags are static fields of Principal, written as their String.valueOf
                // text.
                rps.setNaturezaOperacao(String.valueOf(Principal.naturezaOperacao));
                rps.setRegimeTributacao(String.valueOf(Principal.regimeTributacao));
                rps.setSimplesNacional(String.valueOf(Principal.simplesNacional));
                rps.setIncentivadorCultural(String.valueOf(Principal.incentivadorCultural));
                rps.setStatus("1");

                //IDENTIFICAÇÃO DO RPS
                List<IdentificacaoRps> dadosIdRps = new ArrayList<IdentificacaoRps>();

                IdentificacaoRps idRps = new IdentificacaoRps();
                idRps.setNumero(String.valueOf(numeroRps));
                idRps.setSerie(Principal.serieRps);
                idRps.setTipo("1");

                dadosIdRps.add(idRps);
                rps.setIdentificacaoRps(dadosIdRps);

                //ITEM DE SERVIÇOS
                List<Servico> itemRps = new ArrayList<>();
                List<Valores> val = new ArrayList<>();

                Valores valores = new Valores();
                valores.setValorServicos(valor);
                valores.setValorDeducoes(new BigDecimal("0.00"));
                valores.setValorIr(new BigDecimal("0.00"));
                // "1" when Principal.issRetido is true, "2" otherwise.
                if (Principal.issRetido == true) {
                    valores.setIssRetido("1");
                } else {
                    valores.setIssRetido("2");
                }
                valores.setOutrasRetencoes(new BigDecimal("0.00"));
                // The base equals the gross value; both discounts are passed through but not
                // subtracted from it.
                valores.setBaseCalculo(valor);
                valores.setAliquota(aliquota);                
                valores.setValorLiquidoNfse(new BigDecimal("0.00"));
                valores.setDescontoCondicionado(descontoCondicionado);
                valores.setDescontoIncondicionado(descontoIncondicionado);
                val.add(valores);
                Servico item = new Servico();
                item.setValores(val);
                item.setItemListaServico(itemServico);
                item.setCodigoTributacaoMunicipio(tributacao);
                item.setDiscriminacao(descricao);
                item.setMunicipioPrestacaoServico(municipio);
                itemRps.add(item);
                rps.setServico(itemRps);

                //DADOS DO TOMADOR/PRESTADOR
                List<Tomador> dadosTomador = new ArrayList<Tomador>();
                Tomador tomador = new Tomador();
                List<IdentificacaoTomador> identificacaoTomador = new ArrayList<>();                

                List<CpfCnpj> cpfCnpj = new ArrayList<CpfCnpj>();

                CpfCnpj dadosCpfCnpj = new CpfCnpj();                
                // The taker document goes into the Cnpj field whatever it is; only the indicator
                // tells them apart: a 14-character value gets "2", any other length, such as 11,
                // gets "1".
                dadosCpfCnpj.setCnpj(cpf);
                if (cpf.length() == 14) {
                    dadosCpfCnpj.setIndicacaoCpfCnpj("2");
                } else {
                    dadosCpfCnpj.setIndicacaoCpfCnpj("1");
                }                
                cpfCnpj.add(dadosCpfCnpj);                

                List<Endereco> enderecoTomador = new ArrayList<Endereco>();
                List<Contato> contatoTomador = new ArrayList<Contato>();

                IdentificacaoTomador iddTomador = new IdentificacaoTomador();
                iddTomador.setCpfCnpj(cpfCnpj);                
                identificacaoTomador.add(iddTomador);

                // Only endereço, número, bairro, estado and CEP come from the record; tipo de
                // endereço, complemento, cidade and codigoCidade reach only the stored row below,
                // and the city field always gets the fixed code.
                Endereco endTomador = new Endereco();
                endTomador.setEndereco(endereco);
                endTomador.setNumero(numero);
                endTomador.setBairro(bairro);
                //codigo IBGE fixo da cidade
                endTomador.setCidade("2304400");
                endTomador.setEstado(estado);
                endTomador.setCep(cep);
                enderecoTomador.add(endTomador);

                //EMAIL DO TOMADOR
                Contato contactoTomador = new Contato();
                contactoTomador.setEmail(email);

                contatoTomador.add(contactoTomador);
                tomador.setIdentificacaoTomador(identificacaoTomador);
                tomador.setRazaoSocial(nome);
                tomador.setEndereco(enderecoTomador);
                tomador.setContato(contatoTomador);

                dadosTomador.add(tomador);
                rps.setTomador(dadosTomador);
                
                //PRSTADOR
                List<Prestador> dadosPrestador = new ArrayList<>();                
                // Each RPS names the prestador by Principal.cnpj and the trimmed inscrição, while
                // the lot header uses the CNPJ stored with the school.
                Prestador prestador = new Prestador(Principal.cnpj, imPrestador );
                dadosPrestador.add(prestador);
                rps.setPrestador(dadosPrestador);
                
                // Because the RPS is appended before the flush test, the record that fills a lot
                // is written in that lot's file.
                envio.Lote.add(rps);
                
                // Copy of the record for storage; id, lote, valor_iss, rps_numero and
                // rps_verificador are taken from the stored row below.
                Servicos servico = new Servicos();
                servico.setEscola(Principal.idEscola);
                servico.setDescricao(descricao);
                servico.setQuantidade(quantidade);
                servico.setValor(valor);
                servico.setMatricula(matricula);
                servico.setData_inicial(dtInicial);
                servico.setData_final(dtFinal);
                servico.setAliquota(aliquota);
                servico.setItem_servico(itemServico);
                servico.setTributacao(tributacao);
                servico.setChave(chave);
                servico.setNome(nome);
                servico.setCpf(cpf);
                servico.setTipo_endereco(tipoEndereco);
                servico.setEndereco(endereco);
                servico.setNumero(numero);
                servico.setComplemento(complemento);
                servico.setBairro(bairro);
                servico.setCidade(cidade);
                servico.setCodigo_cidade(codigoCidade );
                servico.setEstado(estado);
                servico.setEmail(email);
                servico.setCep(cep);
                servico.setDdd(ddd);
                servico.setTelefone(telefone);
                servico.setDesconto_condicionado(descontoCondicionado);
                servico.setDesconto_incondicionado(descontoIncondicionado);
                
                ServicoDao servicosDAO = new ServicoDao();
                // Each row found for idServico is overwritten with the current data and keeps only
                // its own id, lote, valor_iss, rps_numero and rps_verificador; when none is found
                // nothing is saved, but the RPS is still generated.
                ArrayList<Servicos> servDAO = servicosDAO.getProcuraID(idServico);
                if (servDAO.size() > 0) {                    
                    for (Servicos servAtual : servDAO) {
                        int id = servAtual.getId();
                        servico.setId(id);
                        servico.setLote(servAtual.getLote());
                        servico.setValor_iss(servAtual.getValor_iss());
                        servico.setRps_numero(servAtual.getRps_numero());
                        servico.setRps_verificador(servAtual.getRps_verificador());
                        servicosDAO.atualizar(servico);
                    }
                }
                
                quantidadeRpsLote++;
                quantidadeRps++;
                // A lot closes when quantidadeRpsLote reaches maxLote. With maxLote 50 and 120
                // records, files are written after records 50, 100 and 120 as lote0, lote1 and
                // lote2; a maxLote of 0 or 1 gives one RPS per file.
                int GeraqntRpsLote = Principal.maxLote - 1;

                // The second test writes the last, possibly partial, lot; when that lot is also
                // full both tests hold and NumeroLote still goes up.
                if (quantidadeRpsLote > GeraqntRpsLote || quantidadeRps == Principal.tomaServico.size()) {

                    FileWriter fstream = null;
                    // The header takes the lot state before it is reset: both dates cut to
                    // yyyy-MM-dd, the count of RPS in this lot and the lot's running total.
                    try {

                        //CABECALHO COM OS DADOS DO LOTE
                        envio.setCabecalho(new Cabecalho(municipio, cnpjPrestador, remetentes.get(0).getRazao_social(), "true",
                                dtInicioLote.substring(0, 10), dtFimLote.substring(0, 10), String.valueOf(envio.Lote.size()),
                                valorTotal.toString(), "0.00", "1.00", "WEB"));
                        // The first opening ReqEnvioLoteRPS tag in geraXml2 output is swapped for
                        // an XML declaration and a namespaced root element; if the tag is absent
                        // the text is written as produced.
                        String xml = envio.geraXml2().replaceFirst("<ReqEnvioLoteRPS>", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns1:ReqEnvioLoteRPS xmlns:ns1=\"http://localhost:8080/WsNFe2/lote\" xmlns:tipos=\"http://localhost:8080/WsNFe2/tp\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://localhost:8080/WsNFe2/lote http://localhost:8080/WsNFe2/xsd/ReqEnvioLoteRPS.xsd\">");
                        // Paths use Windows separators relative to the working directory, as in
                        // .\lotes<cnpj>\e3lote0protocolo_.xml; the lotes<cnpj> folder must already
                        // exist, since FileWriter creates no directories and throws an
                        // IOException. The stream is opened before the summary and closed in
                        // finally, so it is released even if the summary write fails.
                        fstream = new FileWriter(".\\lotes" + Principal.cnpj + "\\e" + escola + "lote" + NumeroLote + "protocolo_" + ".xml", StandardCharsets.UTF_8);
                        
                        // Uses the platform default charset, unlike the UTF-8 XML; one CRLF-ended
                        // line per taker of this lot, then the lot total.
                        try (FileWriter arquivo = new FileWriter(new File(".\\lotes" + Principal.cnpj + "\\e" + escola + "lote"  + NumeroLote + "conteudo" + ".txt"))) {

                            //PERCORRE OS TOMADORES DO LOTE
                            for (TomadorServico tomaTxt : tomaServicoTxt) {
                                arquivo.write("Valor: " + currencyFormat(tomaTxt.getValor()) + "  CPF: " + tomaTxt.getCpf() + " Descrição: " + tomaTxt.getDescricao() + "\r\n");
                            }
                            //MOSTRA O TOTAL DO txt
                            arquivo.write("\r\nTotal: " + currencyFormat(valorTotal));
                        }

                        //CRIA NOVAMENTE ESAS VARIAVEIS PARA A PROX VOLTA NO LOTE
                        tomaServicoTxt.clear();
                        // The XML text and header were already built from these values, so
                        // resetting them here does not change what is written next.
                        valorTotal = new BigDecimal("0.00");
                        dtInicioLote = "";
                        dtFimLote = "";
                        
                        // Closing the BufferedWriter flushes it and also closes fstream, so the
                        // close in finally then does nothing.
                        try (BufferedWriter out = new BufferedWriter(fstream)) {
                            out.write(xml);
                            out.close();                            
                        }
                        // Only a full lot advances the file number and restarts the per-lot count;
                        // a final partial lot leaves both unchanged.
                        if (quantidadeRpsLote > GeraqntRpsLote) {
                            //INCREMENTA O NUMERO DE LOTES
                            NumeroLote++;                            
                            quantidadeRpsLote = 0;
                        }
                        // LIMPEZA DA LISTA DE RPS PARA O PROXIMO LOTE         
                        envio.Lote.clear();
                        
                    } catch (IOException ex) {
                        // A failed write ends the whole run: files already written stay, the
                        // remaining records are not processed and Principal.voltando is not set.
                        Logger.getLogger(GerarLotes.class.getName()).log(Level.SEVERE, null, ex);
                        JOptionPane.showMessageDialog(null, "Erro ao gravar o lote " + NumeroLote + ": " + ex.getMessage());
                        dispose();
                        return;
                    } finally {
                        if (fstream != null) {
                            try {
                                fstream.close();
                            } catch (IOException ex) {
                                Logger.getLogger(GerarLotes.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }                    
                }                
                //numero RPS
                NumeroRps++;      
            }
            barra.setValue(Principal.tomaServico.size());
            
            // Reached only when every record was processed and every lot written.
            Principal.voltando = true;
            
            dispose();
        } else {
            JOptionPane.showMessageDialog(null, "Escola não encontrada.");
            dispose();
        }
    }
    
    //DECLARAÇÃO DE VARIAVEIS DE COMPONENTES
    private javax.swing.JButton btIniciar;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel lbStatus;
    private javax.swing.JProgressBar pbProgresso;
    private javax.swing.JProgressBar barra;
    /**
     * Disabled at the start of Gerar and never enabled again, since the dialog is disposed at the
     * end of the run.
     */
    private javax.swing.JButton btnIniciar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel labComputex;
    private javax.swing.JLabel labTexto;    
}
