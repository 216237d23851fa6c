/*
 * Shows a small modal window whose button turns the service-taker records in Principal.tomaServico
 * into batches of RPS objects, serializes each batch to XML with XStream and writes it to a
 * numbered file under lotes. Before the window is built, loadParams reads service item, municipal
 * taxation code, rate and municipality from iss.properties into fields that every RPS reuses. On
 * click, the provider's municipal registration comes from the first school matching
 * Principal.cnpj. Each record becomes one RPS, added to the Lote list of a second GeraLoteRps
 * instance, which is written out and cleared whenever it reaches Principal.maxLote items or the
 * last record. Once every batch is written, the process ends the JVM.
 */
package br.com.almelin.isscaucaia.view;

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
import br.com.almelin.isscaucaia.beans.ReqEnvioLoteRPS;
import br.com.almelin.isscaucaia.beans.Servico;
import br.com.almelin.isscaucaia.beans.Tomador;
import br.com.almelin.isscaucaia.beans.TomadorServico;
import br.com.almelin.isscaucaia.beans.Valores;
import br.com.almelin.isscaucaia.dao.EscolaDao;
import br.com.almelin.isscaucaia.util.Biblioteca;

import com.thoughtworks.xstream.XStream;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Serves both as the Swing window controller and, through a second instance, as the root object
 * XStream serializes into a ReqEnvioLoteRPS document.
 */
public class GeraLoteRps {

    /**
     * Stays null unless setCabecalho is called, and XStream leaves null fields out of the XML, so
     * no header element appears otherwise.
     */
    private Cabecalho Cabecalho;

     /**
      * Package-private so btIniciarActionPerformed can fill envio.Lote directly. Its items become
      * the Rps elements of one batch file.
      */
     List<RPS> Lote = new ArrayList<>();

    private javax.swing.JButton btIniciar;

    private javax.swing.JLabel jLabel1;
 
    private javax.swing.JLabel jLabel2;
    
    private javax.swing.JLabel jLabel3;
    
    private javax.swing.JLabel jLabel4;

    private javax.swing.JLabel lbStatus;

    private javax.swing.JProgressBar pbProgresso;

    private String cnpjRps;

    /**
     * These four values are filled by loadParams from iss.properties and copied into every RPS. A
     * key missing from the file leaves its field null.
     */
    private String servico;

    private String tributacao;

    private String aliquota;

    private String municipio;
    
    /**
     * A void method, not a constructor, so new GeraLoteRps() builds no window. The caller must
     * invoke this explicitly to show the dialog.
     */
    public void GeraLotesRps(){
        initComponents();
    }
    
    private void initComponents() {
 
        // Runs before any widget exists. If the properties file cannot be read, loadParams throws
        // and no dialog is created.
        this.loadParams(); 
        final JDialog principal = new JDialog();
                             
        // Because the dialog is modal, setVisible(true) at the end blocks the caller until the
        // dialog is closed.
        principal.setModal(true);
        principal.setResizable(false);
        principal.setLocationRelativeTo(null);
        // With a null layout, every component below needs explicit bounds to appear.
        principal.setLayout(null);
        principal.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        principal.setTitle("Gestor2NFSe");
        
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        btIniciar = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        lbStatus = new javax.swing.JLabel();
        pbProgresso = new javax.swing.JProgressBar();

        Container container = principal.getContentPane();
        principal.setSize(450, 385);
        // Centering is repeated after setSize because the earlier call ran while the dialog still
        // had zero size.
        principal.setLocationRelativeTo(null);
        
        JPanel painel1 = new JPanel();
        painel1.setLayout(null);
        painel1.setBounds(new Rectangle(5, 10, 485, 500));
        container.add(painel1);
        
        jLabel4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/br/com/almelin/isscaucaia/imagens/gestor.png"))); // NOI18N
        jLabel4.setBounds(180, 0, 95, 95);
        painel1.add(jLabel4);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(102, 102, 102));
        jLabel1.setText("Gestor2NFSe");
        jLabel1.setBounds(167, 90, 116, 22);
        painel1.add(jLabel1);

        btIniciar.setFont(new java.awt.Font("Tahoma", 1, 14));
        btIniciar.setText("Iniciar Processo");
        btIniciar.setBounds(151, 150, 143, 50);
        painel1.add(btIniciar);
        
        lbStatus.setText("");
        lbStatus.setBounds(151, 250, 140, 15);
        painel1.add(lbStatus);

        jLabel3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/br/com/almelin/isscaucaia/imagens/computex.png"))); // NOI18N
        jLabel3.setBounds(72, 300, 306, 14);
        painel1.add(jLabel3);
        
        // The click handler runs on the Swing event thread, so the whole batch generation blocks
        // the window until it ends.
        btIniciar.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent evt) {
            
           // The nested tries log each checked exception that btIniciarActionPerformed declares at
           // SEVERE. FileNotFoundException is caught before the broader IOException by the inner
           // block.
           try {
                               try {
                                   try {
                                       try {
                                           try {
                                               btIniciarActionPerformed(evt);
                                           } catch (IllegalAccessException ex) {
                                               Logger.getLogger(GeraLoteRps.class.getName()).log(Level.SEVERE, null, ex);
                                           }
                                       } catch (ParserConfigurationException | SAXException ex) {
                                           Logger.getLogger(GeraLoteRps.class.getName()).log(Level.SEVERE, null, ex);
                                       }
                                   } catch (SQLException ex) {
                                       Logger.getLogger(GeraLoteRps.class.getName()).log(Level.SEVERE, null, ex);
                                   }
                               } catch (FileNotFoundException ex) {
                                   Logger.getLogger(GeraLoteRps.class.getName()).log(Level.SEVERE, null, ex);
                               }
                               } catch (IOException ex) {
                                   Logger.getLogger(GeraLoteRps.class.getName()).log(Level.SEVERE, null, ex);
                               }
           // Reached only after a logged exception or a normal return. A normal return happens
           // when no school matches Principal.cnpj, because a successful run calls System.exit
           // first.
           btIniciar.setEnabled(true);
           JOptionPane.showMessageDialog(null, "Lotes não gerados.");
                                   }
        });
        
        principal.setVisible(true);      
        
    }
    /**
     * Builds one RPS per entry of Principal.tomaServico and writes them in batches of at most
     * Principal.maxLote to lotes\loteN.xml, with N counting from 0. Any checked exception aborts
     * the remaining records and reaches the listener.
     */
    private void btIniciarActionPerformed(java.awt.event.ActionEvent evt) throws FileNotFoundException, IOException, SQLException, ParserConfigurationException, SAXException, IllegalAccessException {    
      
        Biblioteca bi = new Biblioteca();
        Remetente remeten = new Remetente();

        // Blocks repeated clicks while generating. The listener re-enables the button afterwards.
        btIniciar.setEnabled(false);

        EscolaDao escolaDAO = new EscolaDao();
        // Only the first matching school is used as the provider.
        ArrayList<Escolas> remetentes = escolaDAO.getProcuraCnpj(Principal.cnpj);

        // With no match nothing is generated, and the listener reports that no batches were
        // produced.
        if (remetentes.size() > 0) {
            String cnpjXml = remetentes.get(0).getCnpj();    

            // Remove o ultimo caractere da inscricao municipal
            String imPrestador  = remetentes.get(0).getInscricao_municipal();
            // Drops the last character by reversing, skipping the first char and reversing back.
            // For example, "123456" becomes "654321", then "54321", then "12345". An empty
            // registration makes substring(1) throw.
            StringBuilder inscXml = new StringBuilder(imPrestador);
            imPrestador = (inscXml.reverse().substring(1));
            StringBuilder inscXml2 = new StringBuilder(imPrestador);
            imPrestador = (inscXml2.reverse().toString());
            
            System.out.println(imPrestador);
            
            // Taken once, so every RPS in every batch of a run carries the same emission
            // timestamp.
            Date data = new Date(System.currentTimeMillis());
            SimpleDateFormat formatarDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            
            // A separate instance whose fields other than Lote stay null because it never runs
            // initComponents or loadParams. Since XStream skips nulls, its XML carries only the
            // Lote list.
            GeraLoteRps  envio = new GeraLoteRps();
            RPS rps;
            // quantidadeRpsLote counts items in the current batch, quantidadeRps counts all items
            // so far, and numeroLote names the next file.
            int quantidadeRps = 0;
            int quantidadeRpsLote = 0;
            int numeroLote = 0;
            int i = 0;
            
            for (TomadorServico toma2 : Principal.tomaServico) 
               {
                 String ideTomador = toma2.getIdTomador();
                 String nome = toma2.getNome();
                 String cpf = toma2.getCpf();
                 String endereco = toma2.getEndereco();
                 String numero = toma2.getNumero();
                 String bairro = toma2.getBairro();
                 String cidade = toma2.getCidade();
                 String estado = toma2.getEstado();
                 String email = toma2.getEmail();
                 String cep = toma2.getCep();
                 rps = new RPS();
                 int idServico = toma2.getIdServico();
                 String matricula = toma2.getMatricula();
                 String  descricao = toma2.getDescricao();
                 // Expects dates as yyyyMMdd and rebuilds them as dd/MM/yyyy. For example,
                 // "20150131" becomes "31/01/2015". Shorter strings make substring throw.
                 String dtInicial = toma2.getDtInicial().substring(6, 8) +"/"+ toma2.getDtInicial().substring(4, 6) + "/" +  toma2.getDtInicial().substring(0, 4);
                 String dtFinal = toma2.getDtFinal().substring(6, 8) +"/"+ toma2.getDtFinal().substring(4, 6) + "/" +  toma2.getDtFinal().substring(0, 4);                           
                 BigDecimal valor =  toma2.getValor();
                 BigDecimal descontoCondicionado =  toma2.getDescontoCondicionado();
                 BigDecimal descontoIncondicionado =  toma2.getDescontoIncondicionado();       
              
                rps.setDataEmissao(formatarDate.format(data));
                rps.setNaturezaOperacao(String.valueOf(Principal.naturezaOperacao));
                rps.setRegimeTributacao(String.valueOf(Principal.regimeTributacao));
                rps.setSimplesNacional(String.valueOf(Principal.simplesNacional));
                rps.setIncentivadorCultural(String.valueOf(Principal.incentivadorCultural));
                rps.setStatus("1");
              
                List<IdentificacaoRps> dadosIdRps = new ArrayList<>();
                IdentificacaoRps idRps = new IdentificacaoRps();
                // Series and type are fixed for every RPS. No number is set here.
                idRps.setSerie("2015");
                idRps.setTipo("1");
                dadosIdRps.add(idRps);
                rps.setIdentificacaoRps(dadosIdRps);
               

                //Infomrar Servico
                List<Servico> itemRps = new ArrayList<>();
                //Informar Valores do ITEM
                List<Valores> val = new ArrayList<>();
                // The calculation base is the full service value. Deductions, income tax, other
                // retentions and net value are fixed at zero, and the rate is the raw string from
                // the properties file.
                Valores valores = new Valores();
                valores.setValorServicos(valor);
                valores.setValorDeducoes(new BigDecimal("0.00"));
                valores.setValorIr(new BigDecimal("0.00"));
                valores.setIssRetido("2");
                valores.setOutrasRetencoes(new BigDecimal("0.00"));
                valores.setBaseCalculo(valor);
                valores.setAliquota(aliquota);
                valores.setValorLiquidoNfse(new BigDecimal("0.00"));
                valores.setDescontoCondicionado(descontoCondicionado);
                valores.setDescontoIncondicionado(descontoIncondicionado);
                val.add(valores);


                Servico item = new Servico();
                item.setValores(val);
                item.setItemListaServico(servico);
                item.setCodigoTributacaoMunicipio(tributacao);
                item.setDiscriminacao(descricao);
                item.setMunicipioPrestacaoServico(municipio);
                itemRps.add(item);

                rps.setServico(itemRps);
                
                List<Tomador> dadosTomador = new ArrayList<>();
                Tomador tomador = new Tomador();

                //IdentificaTomador
                List<IdentificacaoTomador> identificacaoTomador = new ArrayList<>();
                List<CpfCnpj> cpfCnpj = new ArrayList<>();             
                CpfCnpj dadosCpfCnpj = new CpfCnpj();
                // The taker's document goes into the Cnpj field whether it is a CPF or a CNPJ.
                // geraXml2 picks the element name for it.
                dadosCpfCnpj.setCnpj(cpf);
                cpfCnpj.add(dadosCpfCnpj);

                //informa endereco do Tomador
                List<Endereco> enderecoTomador = new ArrayList<>();
                List<Contato> contatoTomador =  new ArrayList<>();

                IdentificacaoTomador iddTomador = new IdentificacaoTomador();
                iddTomador.setCpfCnpj(cpfCnpj);
                identificacaoTomador.add(iddTomador);

                Endereco endTomador = new Endereco();
                endTomador.setEndereco(endereco);
                endTomador.setNumero(numero);
                endTomador.setBairro(bairro);
                endTomador.setCidade(cidade);
                endTomador.setEstado(estado);
                endTomador.setCep(cep);
                enderecoTomador.add(endTomador);

                Contato contactoTomador = new Contato();
                contactoTomador.setEmail(email);              
                contatoTomador.add(contactoTomador);
                
                tomador.setIdentificacaoTomador(identificacaoTomador);
                tomador.setRazaoSocial(nome);
                tomador.setEndereco(enderecoTomador);                
                tomador.setContato(contatoTomador);
                dadosTomador.add(tomador);
                
                rps.setTomador(dadosTomador);

                List<Prestador> dadosPrestador = new ArrayList<>();
                // The provider is built from Principal.cnpj and the shortened registration, and is
                // repeated inside every RPS.
                Prestador prestador = new Prestador(Principal.cnpj,imPrestador);           
                dadosPrestador.add(prestador);
                rps.setPrestador(dadosPrestador);
              
                envio.Lote.add(rps);
           
                quantidadeRpsLote++;
                quantidadeRps++;

                // Flushes when the batch holds maxLote items or the overall last record was just
                // added. With maxLote = 50 and 120 records, lote0 gets items 1–50, lote1 gets
                // 51–100 and lote2 gets 101–120. A maxLote of 0 or less makes every RPS its own
                // file.
                if ((quantidadeRpsLote > (Principal.maxLote - 1)) || (quantidadeRps == Principal.tomaServico.size())) 
                {
                 
                   System.out.println("Aqui 2");
                   // Swaps the plain root tag for an XML declaration and a namespaced root.
                   // replaceFirst takes a regex, but this pattern has no special characters, so it
                   // matches literally.
                   String xml = envio.geraXml2().replaceFirst("<ReqEnvioLoteRPS>", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns1:ReqEnvioLoteRPS xmlns:ns1=\"http://localhost:8080/WsNFe2/lote\" xmlns:tipos=\"http://localhost:8080/WsNFe2/tp\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://localhost:8080/WsNFe2/lote http://localhost:8080/WsNFe2/xsd/ReqEnvioLoteRPS.xsd\">");
                            
                   // Paths are relative to the working directory and use backslash separators. The
                   // lotes directory must already exist, or FileWriter throws. Files with the same
                   // number from an earlier run are overwritten.
                   FileWriter fstream = new FileWriter(".\\lotes\\lote" + numeroLote++ + ".xml", StandardCharsets.UTF_8);
                   try (BufferedWriter out = new BufferedWriter(fstream)) {
                       out.write(xml);
                       out.close();
                   }

                    // Resets the batch counter only after a full batch. After the last, partial
                    // batch the loop is already ending.
                    if (quantidadeRpsLote > (Principal.maxLote - 1)) 
                    {
                        quantidadeRpsLote = 0;
                        i = 0;
                    }

                      // Emptying the shared list keeps each RPS in exactly one file.
                      envio.Lote.clear();
                }

            }
            // Ends the whole JVM, so control never returns to the listener after a successful run.
            System.exit(0);
           
        }

    }
    
   /**
         * @return the Cabecalho
     */
    public Cabecalho getCabecalho() {
        return Cabecalho;
    }

    /**
     * @param cabecalho the Cabecalho to set
     */
    public void setCabecalho(Cabecalho cabecalho) {
        this.Cabecalho = cabecalho;
    }

    /**
     * @return the Lote
     */
    public List<RPS> getLote() {
        // Returns the live list, not a copy, so callers' changes affect the next serialization.
        return Lote;
    }

    /**
     * @param lote the Lote to set
     */
    public void setLote(List<RPS> lote) {
        this.Lote = lote;
    }

    /**
     * @return the cnpjRps
     */
    public String getCnpjRps() {
        return cnpjRps;
    }

    /**
     * @param cnpj the cnpjRps to set
     */
    public void setCnpjRps(String cnpj) {
        this.cnpjRps = cnpj;
    }
   
    /**
     * Maps this object's graph to XML element names, most with a literal ns2: prefix, and returns
     * the XML text without a declaration. Each call builds a fresh XStream, so the aliases chosen
     * from Principal.cnpj reflect its current value.
     */
    String geraXml2() {
        
        XStream xstream = new XStream();

        // The root element is named after this class's alias. The Lote field has no
        // implicit-collection rule, so it appears as a Lote element wrapping one Rps element per
        // item.
        xstream.alias("ReqEnvioLoteRPS", this.getClass());
        xstream.aliasField("Cabecalho", ReqEnvioLoteRPS.class, "Cabecalho");

        // Alias do Rps
        xstream.alias("Rps", RPS.class);
        //alias dos Dados do Rps
        xstream.aliasField("ns2:Numero", IdentificacaoRps.class, "Numero");
        xstream.aliasField("ns2:Serie", IdentificacaoRps.class, "Serie");
        xstream.aliasField("ns2:Tipo", IdentificacaoRps.class, "Tipo");
        xstream.alias("ns2:IdentificacaoRps", IdentificacaoRps.class);
        xstream.aliasField("Assinatura", RPS.class, "Assinatura");
        xstream.aliasField("ns2:DataEmissao", RPS.class, "DataEmissao");
        xstream.aliasField("ns2:NaturezaOperacao", RPS.class, "NaturezaOperacao");
        xstream.aliasField("ns2:RegimeEspecialTributacao", RPS.class, "RegimeTributacao");
        xstream.aliasField("ns2:OptanteSimplesNacional", RPS.class, "SimplesNacional");
        xstream.aliasField("ns2:IncentivadorCultural", RPS.class, "IncentivadorCultural");
        xstream.aliasField("ns2:Status", RPS.class, "Status");

        xstream.alias("ns2:Servico", Servico.class);

        xstream.aliasField("ns2:ValorServicos", Valores.class, "ValorServicos");
        xstream.aliasField("ns2:ValorDeducoes", Valores.class, "ValorDeducoes");
        xstream.aliasField("ns2:ValorIr", Valores.class, "ValorIr");
        xstream.aliasField("ns2:IssRetido", Valores.class, "IssRetido");
        xstream.aliasField("ns2:OutrasRetencoes", Valores.class, "OutrasRetencoes");
        xstream.aliasField("ns2:BaseCalculo", Valores.class, "BaseCalculo");
        xstream.aliasField("ns2:Aliquota", Valores.class, "Aliquota");
        xstream.aliasField("ns2:ValorLiquidoNfse", Valores.class, "ValorLiquidoNfse");
        xstream.aliasField("ns2:DescontoCondicionado", Valores.class, "DescontoCondicionado");
        xstream.aliasField("ns2:DescontoIncondicionado", Valores.class, "DescontoIncondicionado");

        xstream.alias("ns2:Valores", Valores.class);

        xstream.aliasField("ns2:ItemListaServico", Servico.class, "ItemListaServico");
        xstream.aliasField("ns2:CodigoTributacaoMunicipio", Servico.class, "CodigoTributacaoMunicipio");
        xstream.aliasField("ns2:Discriminacao", Servico.class, "Discriminacao");
        xstream.aliasField("ns2:MunicipioPrestacaoServico", Servico.class, "MunicipioPrestacaoServico");
             
        xstream.alias("Rps", RPS.class);
        
        xstream.aliasField("ns2:Cnpj", Prestador.class, "Cnpj");
        xstream.aliasField("ns2:InscricaoMunicipal", Prestador.class, "InscricaoMunicipal");
       
        xstream.alias("ns2:Prestador", Prestador.class);
       
        xstream.alias("ns2:Tomador", Tomador.class);
        xstream.alias("ns2:IdentificacaoTomador", IdentificacaoTomador.class);
        
        xstream.aliasField("ns2:IndicacaoCpfCnpj", CpfCnpj.class, "IndicacaoCpfCnpj");

        // The same field is written as ns2:Cnpj only when Principal.cnpj contains this fixed digit
        // string. Otherwise, every taker document is written as ns2:Cpf.
        if (Principal.cnpj.contains("12302493000101")) {
            xstream.aliasField("ns2:Cnpj", CpfCnpj.class, "Cnpj");
        } else {
            xstream.aliasField("ns2:Cpf", CpfCnpj.class, "Cnpj");
        }

        xstream.alias("ns2:CpfCnpj", CpfCnpj.class);
        xstream.aliasField("ns2:RazaoSocial", Tomador.class, "RazaoSocial");        
        xstream.aliasField("ns2:Endereco", Endereco.class, "Endereco");
        xstream.aliasField("ns2:Numero", Endereco.class, "Numero");
        xstream.aliasField("ns2:Bairro", Endereco.class, "Bairro");
        xstream.aliasField("ns2:Cidade", Endereco.class, "Cidade");
        xstream.aliasField("ns2:Estado", Endereco.class, "Estado");
        xstream.aliasField("ns2:Cep", Endereco.class, "Cep");
        xstream.alias("ns2:Endereco", Endereco.class);
        xstream.aliasField("ns2:Email", Contato.class, "Email");
        xstream.alias("ns2:Contato", Contato.class);

        // Implicit collections write the list items directly inside the parent, with no element
        // named after the list field. This is why each single-item list in the beans shows up as
        // one plain child element.
        xstream.addImplicitCollection(br.com.almelin.isscaucaia.beans.RPS.class, "IdentificacaoRps");
        xstream.addImplicitCollection(br.com.almelin.isscaucaia.beans.RPS.class, "Servico");
        xstream.addImplicitCollection(br.com.almelin.isscaucaia.beans.Servico.class, "Valores");
        xstream.addImplicitCollection(br.com.almelin.isscaucaia.beans.RPS.class, "Prestador");
        xstream.addImplicitCollection(br.com.almelin.isscaucaia.beans.RPS.class, "Tomador");
        xstream.addImplicitCollection(br.com.almelin.isscaucaia.beans.Tomador.class, "IdentificacaoTomador");
        xstream.addImplicitCollection(br.com.almelin.isscaucaia.beans.Tomador.class, "Endereco");
        xstream.addImplicitCollection(br.com.almelin.isscaucaia.beans.Tomador.class, "Contato");
        xstream.addImplicitCollection(br.com.almelin.isscaucaia.beans.IdentificacaoTomador.class, "CpfCnpj");

        // Serializes this instance, so it must be called on the batch holder (envio), whose
        // non-list fields are null.
        return xstream.toXML(this);

    }
    
     /**
      * Encodes to UTF-8 bytes and decodes them back. For well-formed text, the result equals the
      * input.
      */
     static String toUTF8(String s) throws UnsupportedEncodingException {
          byte[] utf8 = s.getBytes("UTF-8");
            return new String(utf8, StandardCharsets.UTF_8);
      }
     
    /**
     * Reads iss.properties from the working directory into the four configuration fields,
     * replacing any earlier values.
     */
    public void loadParams() {
        
       Properties prop = new Properties();
       InputStream input = null;
       
       try {
            input = new FileInputStream("iss.properties");
            prop.load(input);           
            this.servico = prop.getProperty("servico");
            this.tributacao = prop.getProperty("tributacao");
            this.aliquota = prop.getProperty("aliquota");
            this.municipio = prop.getProperty("municipio");
        } catch (IOException e){
            // The message is shown before the failure propagates, so the user sees why the window
            // does not open.
            JOptionPane.showMessageDialog(null, "Não foi possível ler o arquivo iss.properties.");
            // Wrapping in an unchecked exception lets initComponents stop without declaring
            // IOException.
            throw new IllegalStateException(e);
        } finally {
            if (input != null){
                // Errors while closing are ignored, since the properties were already loaded by
                // then.
                try{
                    input.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
