-- Base de dados do Lotes RPS - Caucaia (MariaDB/MySQL).
-- As tabelas iss_rps<cnpj> (números de RPS autorizados) são criadas pelo programa ao salvar cada escola.

CREATE TABLE IF NOT EXISTS escolas (
    id INT AUTO_INCREMENT PRIMARY KEY,
    cnpj VARCHAR(20),
    razao_social VARCHAR(100),
    inscricao_municipal VARCHAR(20),
    codigo_municipio VARCHAR(10),
    imposto_simples SMALLINT NOT NULL DEFAULT 0,
    incentivador_cultural SMALLINT NOT NULL DEFAULT 0,
    natureza_operacao SMALLINT NOT NULL DEFAULT 0,
    regime_tributacao SMALLINT NOT NULL DEFAULT 0,
    caminho VARCHAR(200),
    ultimo_lote INT NOT NULL DEFAULT 0,
    ultimo_rps INT NOT NULL DEFAULT 0,
    retido BOOLEAN NOT NULL DEFAULT FALSE,
    serie VARCHAR(5),
    senha VARCHAR(100)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS iss_servico (
    id INT AUTO_INCREMENT PRIMARY KEY,
    escola SMALLINT NOT NULL,
    cpf VARCHAR(14),
    nome VARCHAR(100),
    tipo_endereco VARCHAR(20),
    endereco VARCHAR(75),
    numero VARCHAR(5),
    complemento VARCHAR(75),
    bairro VARCHAR(75),
    codigo_cidade VARCHAR(10),
    cidade VARCHAR(75),
    estado VARCHAR(2),
    cep VARCHAR(8),
    email VARCHAR(100),
    ddd VARCHAR(3),
    telefone VARCHAR(20),
    descricao VARCHAR(500),
    quantidade SMALLINT NOT NULL DEFAULT 0,
    valor DECIMAL(10,2),
    matricula VARCHAR(8),
    data_inicial VARCHAR(8),
    data_final VARCHAR(8),
    lote VARCHAR(25),
    aliquota VARCHAR(6),
    item_servico VARCHAR(5),
    tributacao VARCHAR(9),
    chave VARCHAR(50),
    desconto_condicionado DECIMAL(10,2),
    desconto_incondicionado DECIMAL(10,2),
    valor_iss DECIMAL(10,2),
    rps_numero INT NOT NULL DEFAULT 0,
    rps_verificador VARCHAR(50) NOT NULL DEFAULT ''
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS iss_servicoh LIKE iss_servico;

CREATE TABLE IF NOT EXISTS tomador (
    id INT AUTO_INCREMENT PRIMARY KEY,
    escola SMALLINT NOT NULL,
    cpf VARCHAR(14),
    nome VARCHAR(100)
) DEFAULT CHARSET = utf8mb4;
