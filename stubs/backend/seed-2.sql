-- Stand-in backend for tests and local runs: seed of the report, support, settings and profile
-- tables; runs after seed.sql. retailer1 has 12 earlier logins (log report: two pages of 10), an
-- alternate number 0791112233 (Roshan), two tickets (1 open with a support reply, 2 resolved).

INSERT INTO provinces (id, name) VALUES
    (1, 'Kabul'), (2, 'Herat'), (3, 'Balkh'), (4, 'Kandahar'), (5, 'Nangarhar'), (6, 'Kunduz'),
    (7, 'Bamyan'), (8, 'Ghazni');

UPDATE users SET gender = '1', province_id = 1, city = 'Kabul', address = 'Shop 12; Shahr-e Naw', alt_mobile = '0791112233' WHERE id = 4;
UPDATE users SET gender = '1', province_id = 2, city = 'Herat', address = 'Bazaar Road 5' WHERE id = 5;
UPDATE users SET province_id = 2, city = 'Herat', address = 'Main Road 1' WHERE id = 3;
UPDATE users SET mpin = '4321' WHERE id IN (4, 5);

INSERT INTO login_logs (user_id, ip_address, mac_address, os_details, imei, gcm_id, app_version, status, created_at) VALUES
    (4, '10.0.0.21', '02:00:00:00:00:01', 'Android 13', '356938035643809', ' ', '1.0', 'Success', '2024-05-01 08:10:00'),
    (4, '10.0.0.21', '02:00:00:00:00:01', 'Android 13', '356938035643809', ' ', '1.0', 'Success', '2024-05-02 08:05:00'),
    (4, '10.0.0.22', '02:00:00:00:00:01', 'Android 13', '356938035643809', ' ', '1.0', 'Success', '2024-05-03 08:20:00'),
    (4, '10.0.0.22', '02:00:00:00:00:01', 'Android 13', '356938035643809', ' ', '1.0', 'Success', '2024-05-04 09:00:00'),
    (4, '10.0.0.23', '02:00:00:00:00:01', 'Android 13', '356938035643809', ' ', '1.0', 'Success', '2024-05-05 08:45:00'),
    (4, '10.0.0.23', '02:00:00:00:00:01', 'Android 13', '356938035643809', ' ', '1.0', 'Success', '2024-05-06 08:30:00'),
    (4, '10.0.0.24', '02:00:00:00:00:01', 'Android 13', '356938035643809', ' ', '1.0', 'Success', '2024-05-07 08:15:00'),
    (4, '10.0.0.24', '02:00:00:00:00:01', 'Android 13', '356938035643809', ' ', '1.0', 'Success', '2024-05-08 08:00:00'),
    (4, '10.0.0.25', '02:00:00:00:00:01', 'Android 14', '356938035643809', ' ', '1.0', 'Success', '2024-05-09 08:50:00'),
    (4, '10.0.0.25', '02:00:00:00:00:01', 'Android 14', '356938035643809', ' ', '1.0', 'Success', '2024-05-10 08:40:00'),
    (4, '10.0.0.26', '02:00:00:00:00:01', 'Android 14', '356938035643809', ' ', '1.0', 'Success', '2024-05-11 08:35:00'),
    (4, '10.0.0.26', '02:00:00:00:00:01', 'Android 14', '356938035643809', ' ', '1.0', 'Success', '2024-05-12 08:25:00'),
    (5, '10.0.0.40', '02:00:00:00:00:02', 'Android 12', '490154203237518', ' ', '1.0', 'Success', '2024-05-11 13:00:00');

INSERT INTO fund_transfers (id, from_user_id, to_user_id, transfer_amt, created_on) VALUES
    (1, 3, 4, 2000, '2024-04-28 10:00:00'),
    (2, 3, 4, 5000, '2024-05-07 09:00:00'),
    (3, 3, 5, 380, '2024-05-01 11:00:00');

INSERT INTO reversed_transactions (id, topup_id, user_id, amount, status, reason, reversed_on) VALUES
    (1, 6, 4, 100, 'Success', 'Operator failure', '2024-05-11 09:35:00');

INSERT INTO support_categories (id, name) VALUES
    (1, 'Top-up issue'), (2, 'Wallet and payment'), (3, 'Commission'), (4, 'Account'), (5, 'Other');

INSERT INTO tickets (id, user_id, category_id, subject, message, priority, status, image_name, image_base64, created_on, resolved_on) VALUES
    (1, 4, 1, 'Top-up not received', 'Customer 0781234000 did not get the 100 top-up.', 'high', 'Open', '', '', '2024-05-08 12:00:00', NULL),
    (2, 4, 2, 'Wallet request delay', 'My bank request BNK-7781 is not approved yet.', 'high', 'Resolved', '', '', '2024-05-06 17:00:00', '2024-05-07 09:05:00');

INSERT INTO ticket_messages (id, ticket_id, user_id, sender_name, message, image_name, image_base64, created_on) VALUES
    (1, 1, 4, 'Ahmad Mobile Shop', 'Customer 0781234000 did not get the 100 top-up.', '', '', '2024-05-08 12:00:00'),
    (2, 1, NULL, 'Support', 'We are checking with the operator.', '', '', '2024-05-08 12:30:00'),
    (3, 2, 4, 'Ahmad Mobile Shop', 'My bank request BNK-7781 is not approved yet.', '', '', '2024-05-06 17:00:00'),
    (4, 2, NULL, 'Support', 'Approved, your wallet is credited.', '', '', '2024-05-07 09:05:00');
